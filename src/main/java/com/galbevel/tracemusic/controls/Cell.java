/*
 * Base of the home tiles: it inflates the shared cell layout, keeps its content, title, subtitle
 * and progress views, and sends both a tap and a long press of the whole tile to one observer with
 * a flag telling which. Subclasses supply the type and fill the two lines through showText.
 */
package com.galbevel.tracemusic.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galbevel.tracemusic.R;

/**
 * A home screen tile: a title and a second line over its background, with a progress indicator
 * while its content loads. A tap and a long press go to the observer.
 */
public abstract class Cell extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Length of the content fade in setContentVisible, in milliseconds.
	 */
	private static final long FADE_MS = 300;

	private CellObserver observer;
	private final View content;
	private final TextView title;
	private final TextView subtitle;
	private final View progress;

	public Cell(Context context) {
		this(context, null);
	}

	public Cell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cell, this, true);
		this.content = this.findViewById(R.id.cell_content);
		this.title = (TextView) this.findViewById(R.id.cell_title);
		this.subtitle = (TextView) this.findViewById(R.id.cell_artist);
		this.progress = this.findViewById(R.id.cell_progress);
		// The tile itself takes the presses, and onClick calls the observer without a null check,
		// so setObserver must come before the first press.
		this.setOnClickListener(this);
		this.setOnLongClickListener(this);
	}

	public abstract CellType getType();

	public void setObserver(CellObserver observer) {
		this.observer = observer;
	}

	public void setLoading(boolean loading) {
		this.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public void setContentVisible(boolean visible, boolean animated) {
		// INVISIBLE rather than GONE keeps the tile's size while its content is hidden.
		this.content.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		if (animated) {
			// The visibility is set before the fade, so the animation only draws the change: 0 to
			// 1 when showing, 1 to 0 when hiding.
			AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			fade.setDuration(FADE_MS);
			this.content.startAnimation(fade);
		}
	}

	protected void showText(String title, String subtitle) {
		this.title.setText(title);
		this.subtitle.setText(subtitle);
	}

	@Override
	public void onClick(View v) {
		this.observer.onCellPressed(this, false);
	}

	@Override
	public boolean onLongClick(View v) {
		this.observer.onCellPressed(this, true);
		// Returning true consumes the long press, so no tap follows it.
		return true;
	}
}
