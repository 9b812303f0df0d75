/*
 * Shows a scrolling, vertical list of at most ten recent log messages. The outer view owns the
 * entry list, the inflater and the spacing value, and its inner adapter, holder and decoration
 * classes read these directly because they are non-static inner classes. Each constructor creates
 * the adapter, the decoration and the list, then calls init, which attaches the adapter and then
 * sets the layout manager, the decoration and the spacing. addLog forwards to the adapter, which
 * appends, trims, scrolls to the newest row and redraws the whole list.
 */
package com.tortaren.chat.main.log;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;

import java.util.ArrayList;
import java.util.List;

public class LogView extends RecyclerView {

	public LogAdapter adapter;
	public LayoutInflater inflater;
	public ItemSpacing spacingDecoration;
	/**
	 * The adapter uses this one list both to count and to bind rows; within this class only add2
	 * changes it.
	 */
	public List<LogEntry> entries;

	/**
	 * Pixel gap placed above and below each row; it stays 0 until setLayout reads the dimension.
	 */
	public int spacing = 0;

	public LogView(Context context) {
		super(context);
		adapter = new LogAdapter();
		spacingDecoration = new ItemSpacing();
		entries = new ArrayList<>();
		// The adapter, decoration and list must exist before this call, because init attaches the
		// adapter and setLayout adds the decoration.
		init(context);
	}

	public LogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new LogAdapter();
		spacingDecoration = new ItemSpacing();
		entries = new ArrayList<>();
		init(context);
	}

	public LogView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		adapter = new LogAdapter();
		spacingDecoration = new ItemSpacing();
		entries = new ArrayList<>();
		init(context);
	}

	private void setLayout(Context context) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.setLayoutManager(layoutManager);

		addItemDecoration(spacingDecoration);

		spacing = getSpacingPx(context);
	}

	public final int getSpacingPx(Context context) {
		// getDimension returns pixels as a float and the cast truncates, so 7.9 becomes 7.
		float px = context.getResources().getDimension(R.dimen.kwgkdlte);
		return (int) px;
	}

	public void addLog(String message, SpannableString spannable, boolean notify) {
		adapter.addInfo(message, spannable, notify);

	}

	public final void init(Context context) {
		inflater = LayoutInflater.from(context);
		this.setAdapter(adapter);
		setLayout(context);
	}

	@Override
	public LogAdapter getAdapter() {
		return adapter;
	}

	public enum LogLevel {
		ERROR, WARN, INFO
	}

	public class LogAdapter extends RecyclerView.Adapter<LogViewHolder> {

		public void addInfo(String msg, SpannableString spannable, boolean notify) {
			add2(LogLevel.INFO, msg, spannable, notify);

		}

		public final void add2(LogLevel level, String msg, SpannableString spannable, boolean notify) {
			LogEntry entry = new LogEntry(level, msg, spannable, notify);
			// keep at most 10 entries, dropping the oldest
			if (entries.size() == 10) {
				entries.remove(0);
			}
			entries.add(entry);

			// Scrolls to the new last index, which is 9 once the list is full.
			scrollToPosition(entries.size() - 1);

			// Every row is redrawn, since removing index 0 shifts all positions down by one.
			notifyDataSetChanged();
		}

		@Override
		public void onBindViewHolder(LogViewHolder holder, int position) {
			LogEntry entry = entries.get(position);
			holder.bind(entry);
		}

		@Override
		public int getItemCount() {
			return entries.size();
		}

		@Override
		public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Uses the inflater set in init; attachToRoot is false because the RecyclerView adds
			// the row itself.
			View v = inflater.inflate(R.layout.czczwwiqovalxvrdxryepcxqy, parent, false);
			return new LogViewHolder(v);
		}
	}

	public class LogViewHolder extends RecyclerView.ViewHolder {

		public TextView message;
		public LinearLayout container;

		public LogViewHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.log_back);
			message = itemView.findViewById(R.id.log_text);
		}

		public void bind(LogEntry entry) {
			container.setBackgroundResource(R.drawable.kgxknlcrtjjqxkdggszkcsgwm);
			// A styled spannable takes priority over the plain message; the background is set
			// again on every bind.
			if (entry.spannable != null) {
				message.setText(entry.spannable);
			} else {
				message.setText(entry.message);
			}
		}

	}

	public static class LogEntry {
		public String message;
		public SpannableString spannable;

		public LogEntry(LogLevel level, String message, SpannableString spannable, boolean notify) {
			this.message = message;
			this.spannable = spannable;

		}

	}

	public class ItemSpacing extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

			// Because every row gets this gap at both top and bottom, neighbouring rows end up
			// twice this far apart.
			outRect.top = spacing;
			outRect.bottom = spacing;
		}

	}

}
