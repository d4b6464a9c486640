/*
 * Tutorial menu for level 3, using TutorialMenu's behaviour unchanged.
 */
package com.solleza.beyondpool.gui.menu;

public class TutorialMenu03 extends TutorialMenu {}
