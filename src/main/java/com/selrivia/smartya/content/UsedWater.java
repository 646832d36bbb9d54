/*
 * Adds nothing to Water except a distinct type with its own serialVersionUID.
 */
package com.selrivia.smartya.content;

/**
 * 待缴费的用水记录（月份与用水量）。Same fields and order as Water (newest time first);
 * waterMeter stays 0.
 */
public class UsedWater extends Water {

	private static final long serialVersionUID = 1L;
}
