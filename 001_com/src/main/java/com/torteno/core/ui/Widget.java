package com.torteno.core.ui;

/**
 * Base class for UI elements: holds position, size, z order, an enabled flag and an arbitrary
 * value; subclasses supply update, input and drawing.
 */
public abstract class Widget {

	private Object value;
	private boolean enabled;
	private boolean visible = true;

	private float x;
	private float y;
	private float width;
	private float height;
	private int z;

	/**
	 * Construct a new Widget.
	 */
	protected Widget() {
		setEnabled(true);
		// A new widget starts enabled with z order -1.
		setZOrder(-1);
	}

	/**
	 * Return this Widget's associated value.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Set this Widget's associated value.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Return <tt>true</tt> if this Widget is enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * If <tt>yes</tt>, enable this Widget.
	 */
	public void setEnabled(boolean yes) {
		enabled = yes;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * A hidden widget is neither drawn nor polled for input.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getZOrder() {
		return z;
	}

	public void setZOrder(int z) {
		this.z = z;
	}

	/**
	 * Half-open test: the left and top edges are inside, the right and bottom edges are not, so a
	 * 10-wide widget at x=0 covers 0 to 9.999.
	 */
	public boolean contains(float x, float y) {
		return x >= this.x && y >= this.y && x < this.x + this.width
				&& y < this.y + this.height;
	}

	public abstract void update();

	/**
	 * Size this Widget to its content.
	 */
	public void pack() {
		update();
	}

	public abstract boolean handleEvent(WidgetListener listener,
			float localX, float localY, boolean isPressed);

	/**
	 * A disabled or hidden widget draws nothing; subclasses that draw children call drawAt
	 * directly, which bypasses this check.
	 */
	public void draw(Canvas g) {
		if (isEnabled() && isVisible()) {
			drawAt(g, 0f, 0f);
		}
	}

	protected abstract void drawAt(Canvas g, float deltaX, float deltaY);
}
