/*
 * Tutorial menu for level 1, using TutorialMenu's behaviour unchanged.
 */
package com.solleza.beyondpool.gui.menu;

public class TutorialMenu01 extends TutorialMenu {}
