/*
 * Single-method callback that hands a control's new boolean state to the listener.
 */
package net.bratezo.widget;

/**
 * 自定义控件的值发生变化时的回调接口
 */
public interface OnChangedListener {
	void OnChanged(boolean check);
}
