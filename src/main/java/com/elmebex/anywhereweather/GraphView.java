/*
 * Custom View that plots an array of floats between a fixed min and max. It draws horizontal grid
 * lines with the vertical labels, then vertical grid lines with labels rotated 45 degrees. In
 * "hours" mode it thins those lines by index; in "days" mode it keeps the first and last entries
 * plus each midnight in availableEventTime. A centred title and the data follow, as bars or as a
 * line in which -9999 marks a missing reading.
 */
package com.elmebex.anywhereweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.View;

public class GraphView extends View {
	/**
	 * The constructor's type argument is compared with BAR in onDraw; any other value draws a
	 * line.
	 */
	public static boolean BAR = true;
	public static boolean LINE = false;

	private float[] values;
	private String[] horlabels;
	private String[] verlabels;
	private String title;
	private boolean type;
	private Paint paint; // 首先定义一个画笔
	private int mMax;
	private int mMin;

	private String mGraphType;// hours, days
	private String[] mAvailableEventTime;

	public GraphView(Context context, float[] values, String title, String[] horlabels, String[] verlabels,
			boolean type, String graphType, int max, int min, String[] availableEventTime) {
		super(context);
		if (values != null) {
			this.values = values;
		}
		if (title != null) {
			this.title = title;
		}

		if (horlabels == null) {
			this.horlabels = new String[0];
		} else {
			this.horlabels = horlabels;
		}
		if (verlabels == null) {
			this.verlabels = new String[0];
		} else {
			this.verlabels = verlabels;
		}
		this.type = type; // 直方图或者是二维点的连接图
		paint = new Paint(); // 先将画笔分配好了
		
		mGraphType = graphType;
		
		mMax = max;
		mMin = min;
		
		mAvailableEventTime = availableEventTime;
	}

	// 画图也是在调用invalidate()之后 自动被调用到的
	@Override
	protected void onDraw(Canvas canvas) {
		// The plot starts at x = 30 and keeps 30 extra pixels at the bottom for the rotated
		// labels; for a height of 300, graphheight is 300 - 30 - 30 = 240.
		float border = 15;
		float horstart = border * 2;
		float height = getHeight();
		float width = getWidth() - 10;
		float max = mMax;
		float min = mMin;
		float diff = max - min;
		float graphheight = height - (2 * border) - 30;// 画图的区间高度
		float graphwidth = width - (2 * border);// 画图的区间宽度
		paint.setTextAlign(Align.LEFT); // 标签画在刻度靠左的地方
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// vers counts the gaps between labels; with 5 labels and graphheight 240, lines fall at y
		// = 15, 75, 135, 195, 255, with verlabels[0] at the top.
		int vers = verlabels.length - 1;

		for (int i = 0; i < verlabels.length; i++) {
			paint.setColor(Color.DKGRAY);
			float y = ((graphheight / vers) * i) + border;// 设置了水平竖直轴刻度线的排列，这里是不是直接定义各个刻度位置
			canvas.drawLine(horstart, y, width, y, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(verlabels[i], 0, y + 5, paint);
		}

		int hors = horlabels.length - 1;

		for (int i = 0; i < horlabels.length; i++) {

			if (mGraphType.equals("hours")) {
				// check for first & last data, and entries with index that are
				// divisible by 4
				if (i % 4 == 0 || horlabels.length < 11 || i == (horlabels.length - 1)) {
					paint.setColor(Color.DKGRAY);
					float x = ((graphwidth / hors) * i) + horstart;
					canvas.drawLine(x, height - border - 30, x, border, paint);
					paint.setTextAlign(Align.CENTER);
					paint.setColor(Color.WHITE);
					// The canvas is rotated around the label's anchor and rotated back right
					// after, so later drawing is unrotated.
					canvas.rotate(-45, x, height - 16);
					if (horlabels[i] != null) {
						canvas.drawText(horlabels[i], x, height - 16, paint);
					}
					canvas.rotate(45, x, height - 16);
				}
			} else if (mGraphType.equals("days")) {
				// Characters from index 11 of each event time are compared with "00:00:00", so
				// each string must hold the time of day from that position.
				if (i == 0
						|| mAvailableEventTime[i].substring(11).equals("00:00:00")
						|| i == (horlabels.length - 1)) {
					paint.setColor(Color.DKGRAY);
					float x = ((graphwidth / hors) * i) + horstart;
					canvas.drawLine(x, height - border - 30, x, border, paint);
					paint.setTextAlign(Align.CENTER);
					// The last index gets a grid line but a label only at midnight; the first is
					// labelled when its hour (characters 11–13) is 15 or less.
					if ((i == 0 && Integer.parseInt(mAvailableEventTime[i].substring(11,13)) <=15)
							|| mAvailableEventTime[i].substring(11).equals("00:00:00")) {
						paint.setColor(Color.WHITE);
						canvas.rotate(-45, x, height - 16);
						if (horlabels[i] != null) {
							canvas.drawText(horlabels[i], x, height - 16, paint);
						}
						canvas.rotate(45, x, height - 16);
					}
				}
				
			}
			
			
			
		}

		paint.setTextAlign(Align.CENTER);
		if (title != null) {
			canvas.drawText(title, (graphwidth / 2) + horstart, border - 4, paint);
		}

		// Equal max and min would make diff zero, so no data is drawn then.
		if (max != min) {
			paint.setColor(Color.LTGRAY);
			if (type == BAR) {
				float datalength =  values.length;
				// Each bar takes graphwidth / n and is drawn 1 pixel narrower to leave a gap; with
				// min 0, max 40 and graphheight 240, a value of 10 rises 60 pixels from the
				// baseline.
				float colwidth = (width - (2 * border)) / datalength;

				for (int i = 0; i < values.length; i++) {
					float val = values[i] - min;
					float rat = val / diff;
					float h = graphheight * rat;
					canvas.drawRect((i * colwidth) + horstart, (border - h) + graphheight, (i * colwidth) + horstart
							+ (colwidth - 1), border + graphheight, paint);
				}
			} else {
				// n points span n - 1 intervals, so the first and last points sit on the plot's
				// edges.
				float datalength = values.length - 1;
				float colwidth = (width - (2 * border)) / datalength;
				float lasth = 0;

				for (int i = 0; i < values.length; i++) {
					
					if (values[i] == -9999) {
						// missing reading, no point drawn
					} else {
						float val = values[i] - min;
						float rat = val / diff;
						float h = graphheight * rat;
						if (i > 0) {
							// A segment is drawn only when both ends are real readings, so a
							// missing value breaks the line; lasth is updated only for real
							// readings.
							if (values[i-1] != -9999) {
								canvas.drawLine((i - 1) * colwidth + horstart + 1, (border - lasth + graphheight), i
										* colwidth + horstart + 1, (border - h + graphheight), paint);
							}
						}
						lasth = h;
					}
					
				}
	
			}

		}
	}
}
