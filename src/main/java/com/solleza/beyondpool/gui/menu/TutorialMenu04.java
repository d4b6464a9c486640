/*
 * Tutorial menu for level 4, using TutorialMenu's behaviour unchanged.
 */
package com.solleza.beyondpool.gui.menu;

public class TutorialMenu04 extends TutorialMenu {}
