/*
 * A vertical scroll view that clips one child to this widget's rectangle and scrolls it by setting
 * the child's y. Dragging in the rightmost thumb column moves the thumb, and any drag elsewhere
 * that the child does not consume moves the content directly. On release, a fling velocity is
 * estimated from a 16-sample ring buffer of event times and positions, and it decays on later
 * handleEvent calls. drawAt draws the clipped child and then a three-piece thumb whose images
 * depend on the ScrollState.
 */
package com.torteno.core.ui;

public class ScrollBar extends Widget {

	private ScrollState state;
	private ScrollBarStyle style;

	private Widget child;

	private ClipRect scissor;

	/**
	 * Time of the previous handleEvent call, used as the time step for fling motion.
	 */
	private long lastTime;
	private float pressY;

	/**
	 * Ring buffer of recent event times and y positions; index points at the newest entry.
	 */
	private int index;
	private long[] times;
	private float[] positions;

	/**
	 * direction is -1 for a thumb drag and 1 for a content drag; scrolling stays true while a
	 * fling is decaying.
	 */
	private float startScroll, velocity;
	private int direction;
	private boolean scrolling;

	public ScrollBar(ScrollBarStyle style) {
		this(style, null);
	}

	public ScrollBar(ScrollBarStyle style, Widget child) {
		this.style = style;
		this.child = child;

		scissor = new ClipRect();

		state = ScrollState.NORMAL;
		scrolling = false;

		index = 0;
		times = new long[16];
		positions = new float[times.length];
	}

	public Widget getChild() {
		return child;
	}

	public void setChild(Widget child) {
		this.child = child;
	}

	public int getThumbSize() {
		return style.thumbWidth;
	}

	public int getThumbLength() {
		// Viewport height times the visible fraction, for example 200*200/800 = 50, but never
		// shorter than the two caps together.
		if (child != null && child.getHeight() > 0f) {
			int length = (int)(
					(getHeight() * getHeight()) /
					child.getHeight());
			if (length < style.height + style.buttonHeight) {
				length = style.height + style.buttonHeight;
			}
			return length;
		}
		return 0;
	}

	@Override
	public void update() {
		if (child != null) {
			child.update();
		}
	}

	@Override
	public boolean handleEvent(WidgetListener listener, float localX,
			float localY, boolean isPressed) {
		long now = System.nanoTime();
		float timer = (now - lastTime) / 1e9f;
		int isActive = 0;
		boolean handled;

		if (this.isEnabled() && child != null) {
			if (child.getHeight() > getHeight()) {
				// The rightmost thumbSize pixels drag the thumb. Elsewhere the child sees the
				// event first, and only an unconsumed event drags the content.
				if (localX - getX() >= getWidth() - getThumbSize()) {
					// Thumb area
					isActive = -1;
				} else {
					// Not thumb area
					if (child.handleEvent(listener,
							localX - getX(), localY - getY(),
							isPressed)) {
						isActive = 0;
					} else {
						isActive = 1;
					}
				}
			} else {
				child.handleEvent(listener,
						localX - getX(), localY - getY(),
						isPressed);
			}

			if (isActive != 0) {
				if (this.state == ScrollState.NORMAL ||
					this.state == ScrollState.ROLLOVER) {
					// Normal and rollover
					if (isPressed && contains(localX, localY)) {
						direction = isActive;
						scrolling = false;
						pressY = localY;
						startScroll = child.getY();
						state = ScrollState.PRESSED;
					} else {
						state = ScrollState.ROLLOVER;
					}
				} else if (this.state == ScrollState.PRESSED) {
					if (!isPressed) {
						scrolling = true;
						// Picks the stored sample closest to 160 ms ago and divides the movement
						// since then by the elapsed time to get the velocity.
						long then = now - 160000000l; // 160ms
						long bestTime = Long.MAX_VALUE;
						int bestI = index;
						for (int i=0; i<times.length; i++) {
							long diff = Math.abs(then -
									times[(times.length +
											index - i) % times.length]);
							if (diff < bestTime) {
								bestI = (times.length + index - i) %
										times.length;
								bestTime = diff;
							}
						}
						float dT = (now - times[bestI]) / 1e9f;
						float dY = localY - positions[bestI];
						if (direction == -1) {
							// Thumb movement maps to content movement reversed and scaled by
							// scroll range over thumb travel. With height 200, child 800 and thumb
							// 50, the factor 600/150 makes a 10 px thumb drag move the child 40 px
							// up.
							dY = -1f * dY *
									(child.getHeight() - getHeight()) /
									(getHeight() - getThumbLength());
						}
						velocity = dY / dT;
						state = ScrollState.NORMAL;
					} else {
						float dY = localY - pressY;
						if (direction == -1) {
							dY = -1f * dY *
									(child.getHeight() - getHeight()) /
									(getHeight() - getThumbLength());
						}
						clampScroll(startScroll + dY);
					}
				}
			}
			handled = true;
		} else {
			state = ScrollState.NORMAL;
			handled = false;
		}

		// Deceleration
		if (scrolling) {
			float acceleration = 2.64f;
			float vel = Math.abs(velocity);
			if (vel > acceleration) {
				// Speed drops by 2.64 per call, not per second, and the fling moves only when
				// handleEvent runs. For example, 500 becomes 497.36 and moves about 8.3 px over a
				// 1/60 s step.
				velocity -= (acceleration * velocity) / vel;
				float dY = velocity * timer;
				clampScroll(child.getY() + dY);
			} else {
				scrolling = false;
			}
		}

		lastTime = now;

		// Record recent positions for the scroll speed
		index = (index + 1) % times.length;
		times[index] = now;
		positions[index] = localY;

		return handled;
	}

	private void clampScroll(float y) {
		// Keeps child y between height minus child height and 0, pinning it to 0 when the child
		// fits; any clamp ends the fling.
		if (y > 0f) {
			y = 0f;
			scrolling = false;
		} else {
			float y2 = getHeight() - child.getHeight();
			if (y2 >= 0f) {
				y = 0f;
				scrolling = false;
			} else if (y < y2) {
				y = y2;
				scrolling = false;
			}
		}
		child.setY(y);
	}

	@Override
	public void drawAt(Canvas g, float deltaX, float deltaY) {
		if (child != null) {
			scissor.setLeft((int)Math.round(getX() + deltaX));
			// Right and bottom are inclusive pixel edges, hence the minus one.
			scissor.setRight(
					(int)Math.round(getX() + deltaX + getWidth() - 1f));
			scissor.setTop((int)Math.round(getY() + deltaY));
			scissor.setBottom(
					(int)Math.round(getY() + deltaY + getHeight() - 1f));
			g.setClip(scissor);
			child.drawAt(g, getX() + deltaX, getY() + deltaY);
			g.setClip(null);

			if (style != null) {
				// Draw the scroll bar
				if (child.getHeight() > getHeight()) {
					int length = getThumbLength();
					int center = length / 2;
					// Maps child y from the range 0 to height minus child height onto a thumb
					// offset of 0 to height minus length. Child y -300 with the numbers above
					// gives 150*300/600 = 75.
					int y = (int)(
							(getHeight() - length) * child.getY() /
							(getHeight() - child.getHeight()));
					int s = state.ordinal();
					int x = (int)(getX() + deltaX + getWidth() -
							getThumbSize());
					y = (int)(getY() + deltaY + y + center);

					// The stretched middle is drawn only when the thumb is longer than its two
					// caps.
					if (length > style.height + style.buttonHeight) {
						// Thumb
						g.drawScaled(x,
								y - center + style.height,
								style.thumbWidth,
								length - style.height - style.buttonHeight,
								style.textureX[s], style.textureY[s],
								style.thumbWidth, style.thumbHeight,
								getZOrder());
					}
					// Top
					g.drawImage(x, y - center,
							style.stateX[s], style.stateY[s],
							style.width, style.height,
							getZOrder());
					// Bottom
					g.drawImage(x,
							y + center - style.buttonHeight,
							style.thumbX[s], style.thumbY[s],
							style.buttonWidth, style.buttonHeight,
							getZOrder());
				}
			}
		}
	}
}
