package com.torteno.core.ai.behavior;

/**
 * Keeps the index of the running child; -1 when no child is running.
 */
public abstract strictfp class Composite extends Node {

	protected NodeList children;

	protected int currentIndex;

	Composite() {
		this.children = new NodeList();
		this.reset();
	}

	public void addChild(Node child) {
		this.children.add(child);
	}

	@Override
	public final boolean canExecute(Context ctx) {
		return this.children.size() > 0;
	}

	@Override
	public final void reset() {
		this.currentIndex = -1;
	}

}
