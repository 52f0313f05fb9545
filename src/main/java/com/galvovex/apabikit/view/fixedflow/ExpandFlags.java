/*
 * Two flags set by WordGetterForReflow's outward scan: whether the start side and whether the end
 * side stopped on a word boundary.
 */
package com.galvovex.apabikit.view.fixedflow;

class ExpandFlags {
	boolean startExpanded = false;
	boolean endExpanded = false;
}
