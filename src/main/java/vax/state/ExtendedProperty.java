/*
 * Adds change-only setting with optional hooks to Property: set ignores values equal to the
 * current one, asks the pre-set action whether to store, then notifies the post-set action.
 */
package vax.state;

/**
 * Utility implementation of {@link Property} with additional functionalities that
 * extend the core behavior.
 *
 * @param <T> property value type
 */
public class ExtendedProperty<T> extends Property<T> {
	public interface PreSetAction<T> {
		boolean preSetAction(T value);
	}
	public interface PostSetAction<T> {
		void postSetAction(T value);
	}

	private transient PreSetAction<T> preSetAction;
	private transient PostSetAction<T> postSetAction;

	public ExtendedProperty() {
	}

	public ExtendedProperty(T value) {
		super(value);
	}

	@Override
	public void set(T value) {
		// The value must not be null, since equals is called on it; an equal value skips both
		// actions and postSetHook.
		if (!value.equals(get())) {
			if (preSetAction == null || preSetAction.preSetAction(value)) {
				super.set(value);
				postSetHook();
			}

			// The post-set action runs even when the pre-set action refused the store, and
			// receives the refused value.
			if (postSetAction != null) {
				postSetAction.postSetAction(value);
			}
		}
	}

	public void setPostSetAction(PostSetAction<T> postSetAction) {
		this.postSetAction = postSetAction;
	}

	public void setPreSetAction(PreSetAction<T> preSetAction) {
		this.preSetAction = preSetAction;
	}

	public void setSetActions(PreSetAction<T> preSetAction, PostSetAction<T> postSetAction) {
		this.preSetAction = preSetAction;
		this.postSetAction = postSetAction;
	}

	// pure set, avoids preSetAction and postSetAction
	public boolean setPurely(T value) {
		// Returns true only when the stored value changed; postSetHook is skipped too.
		if (value.equals(get())) {
			return false;
		}
		else {
			super.set(value);
			return true;
		}
	}

	protected void postSetHook() {
	}
}
