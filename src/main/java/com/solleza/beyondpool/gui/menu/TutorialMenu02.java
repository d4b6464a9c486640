/*
 * Tutorial menu for level 2, using TutorialMenu's behaviour unchanged.
 */
package com.solleza.beyondpool.gui.menu;

public class TutorialMenu02 extends TutorialMenu {}
