/*
 * Builds and shows AlertDialog confirm, multi-choice and list dialogs plus date and time pickers,
 * handing the user's choices to the small listener interfaces at the end. The AlertDialog variants
 * share the static flag sIsShowing: each does nothing while it is true, sets it after show(), and
 * its button, item, cancel and dismiss handlers set it back to false. Because the flag is static,
 * one open dialog blocks every other such request in the process, whatever Context is passed. The
 * date and time pickers never look at the flag, so they can open on top of anything.
 */
package com.health.client.common.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.health.client.common.R;

/**
 * 普通对话框
 */
public class BaseDialog {

	/**
	 * True while an AlertDialog from this class is open; a request arriving while it is true is
	 * dropped with no callback.
	 */
	protected static boolean sIsShowing = false;

	/**
	 * Lets callers force the flag, for example back to false when a dialog went away without any
	 * of the handlers below running.
	 */
	public static void setIsShowing(boolean isShowing) {
		sIsShowing = isShowing;
	}

	/** 对话框以任何方式关闭时复位显示标记 */
	private static final DialogInterface.OnDismissListener sResetOnDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			sIsShowing = false;
		}
	};

	/**
	 * 显示通用的dialog
	 * @param c
	 * @param titleResId 标题的resource ID
	 * @param msgResId 提示消息的resource ID
	 * @param view 内容
	 * @param cancelable
	 * @param pstvBtnResId 确定按钮的resource ID
	 * @param ngtvBtnResId 取消按钮的resource ID
	 * @param l 按对话框的按钮返回的结果
	 */
	public static void showCommonDialog(Context c, int titleResId, int msgResId, View view, boolean cancelable, int pstvBtnResId, int ngtvBtnResId, final OnDlgClickListener l) {
		if(!sIsShowing) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			// A resource ID of 0 or less leaves that part out; for example titleResId 0 gives a
			// dialog with no title.
			if(titleResId > 0) {
				builder.setTitle(titleResId);
			}
			if(msgResId > 0) {
				builder.setMessage(msgResId);
			}
			if(view != null) {
				builder.setView(view);
			}
			builder.setCancelable(cancelable);
			// Back key or outside touch cancels only when cancelable is true; neither listener
			// method is called then.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					sIsShowing = false;
				}
			});
			if(pstvBtnResId > 0) {
				builder.setPositiveButton(pstvBtnResId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sIsShowing = false;
						dialog.dismiss();
						if(l != null) {
							l.onPositiveClick();
						}
					}
				});
			}
			else {
				// A null label leaves this button out, so with both IDs at 0 the user can close
				// the dialog only by cancelling.
				builder.setPositiveButton(null, null);
			}
			if(ngtvBtnResId > 0){
				builder.setNegativeButton(ngtvBtnResId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sIsShowing = false;
						dialog.dismiss();
						if(l != null) {
							l.onNegativeClick();
						}
					}
				});
			}
			else {
				builder.setNegativeButton(null, null );
			}
			// The dismiss listener goes on the shown dialog so dismissals that bypass the buttons
			// and cancel still clear the flag; the flag is set after show() because the handlers
			// run later on the UI thread.
			builder.show().setOnDismissListener(sResetOnDismiss);
			sIsShowing = true;
		}
	}

	/**
	 * 显示多选对话框（多选）
	 * @param c
	 * @param title 标题
	 * @param items 选择项
	 * @param checkedItems 初始化时选择的选项数组（null/new boolean[]{false,false,false....}）
	 * @param cancelable
	 * @param l 监听器
	 */
	public static void showMultiChoiceDialog(Context c, String title, String[] items, boolean[] checkedItems, boolean cancelable, final OnDlgMultiChoiceClickListener l) {
		// Besides the flag, null or empty items drops the call.
		if(!sIsShowing && items != null && items.length != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			if(!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			builder.setCancelable(cancelable);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					sIsShowing = false;
				}
			});
			// checkedItems may be null for all unchecked; otherwise it is indexed by item
			// position. Each toggle is reported at once as a 0-based index and new state, so the
			// caller keeps the selection itself.
			builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (l != null) {
						l.onClick(which, isChecked);
					}
				}
			});
			// The only button just closes the dialog; selections have already been sent through l.
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sIsShowing = false;
					dialog.dismiss();
				}
			});
			builder.show().setOnDismissListener(sResetOnDismiss);
			sIsShowing = true;
		}
	}

	/**
	 * 显示多选对话框（多选）
	 * @param c
	 * @param titleId 标题的resource ID
	 * @param itemsId 选择项的resource ID（R.array.xxx）
	 * @param checkedItems 初始化时选择的选项数组（null/new boolean[]{false,false,false....}）
	 * @param cancelable
	 * @param l 监听器
	 */
	public static void showMultiChoiceDialog(Context c, int titleId, int itemsId, boolean[] checkedItems, boolean cancelable, final OnDlgMultiChoiceClickListener l) {
		if(!sIsShowing) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			if(titleId > 0) {
				builder.setTitle(titleId);
			}
			builder.setCancelable(cancelable);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					sIsShowing = false;
				}
			});
			// itemsId names a string-array resource; unlike the String[] overload, this one does
			// not check that the list is non-empty.
			builder.setMultiChoiceItems(itemsId, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (l != null) {
						l.onClick(which, isChecked);
					}
				}
			});
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sIsShowing = false;
					dialog.dismiss();
				}
			});
			builder.show().setOnDismissListener(sResetOnDismiss);
			sIsShowing = true;
		}
	}

	/**
	 * 显示列表对话框（单选）
	 * @param c
	 * @param titleId 标题的resource ID
	 * @param items 选择项
	 * @param cancelable
	 * @param l 监听器
	 */
	public static void showListDialog(Context c, int titleId, String[] items, boolean cancelable, final OnDlgListItemClickListener l) {
		// Tapping an item closes the dialog and reports its 0-based index, so tapping the third
		// entry calls onListItemClick(2).
		if(!sIsShowing && items != null && items.length != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
			if(titleId > 0) {
				builder.setTitle(titleId);
			}
			builder.setCancelable(cancelable);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    sIsShowing = false;
                }
            });
			builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sIsShowing = false;
                    dialog.dismiss();
                    if(l != null) {
                    	l.onListItemClick(which);
                    }
                }
            });
			builder.show().setOnDismissListener(sResetOnDismiss);
			sIsShowing = true;
		}
	}

	/**
	 * 显示列表对话框（单选）
	 * @param c
	 * @param title 标题
	 * @param items 选择项
	 * @param cancelable
	 * @param l 监听器
	 */
	public static void showListDialog(Context c, String title, String[] items, boolean cancelable, final OnDlgListItemClickListener l) {
		if(!sIsShowing && items != null && items.length != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
			// A null or empty title leaves the title out.
			if(!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			builder.setCancelable(cancelable);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    sIsShowing = false;
                }
            });
			builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sIsShowing = false;
                    dialog.dismiss();
                    if(l != null) {
                    	l.onListItemClick(which);
                    }
                }
            });
			builder.show().setOnDismissListener(sResetOnDismiss);
			sIsShowing = true;
		}
	}

	/**
	 * Opens at year, month and day, where month is 0-based as DatePickerDialog expects; maxDate is
	 * milliseconds since the epoch and is the latest date the picker allows. l runs only when the
	 * user confirms a date.
	 */
	public static void showDatePickerDialog(Context c, int year, int month, int day, final long maxDate, final OnDlgDatePickerListener l) {
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				if(l != null) {
					l.onDateSeted(view, year, monthOfYear, dayOfMonth);
				}
			}
		};
		DatePickerDialog d = new DatePickerDialog(c, mDateSetListener, year, month, day);
		DatePicker datePicker = d.getDatePicker();
		datePicker.setMaxDate(maxDate);
		d.show();
	}

	/**
	 * @param c
	 * @param hour TimePicker.getCurrentHour  得到的时间(小时)
	 * @param min  TimePicker.getCurrentMinute  (分钟)
	 * @param is24HourView
	 * @param l
	 */
	public static void showTimePickerDialog(Context c, int hour, int min, boolean is24HourView, final OnDlgTimePickerListener l) {
		TimePickerDialog.OnTimeSetListener mOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if(l != null) {
					l.onTimeSeted(view, hourOfDay, minute);
				}
			}
		};
		TimePickerDialog d = new TimePickerDialog(c, mOnTimeSetListener, hour, min, is24HourView);
		d.show();
	}

	/**
	 * Callback for showCommonDialog: one method runs per button press, after the dialog is
	 * dismissed; cancelling calls neither.
	 */
	public interface OnDlgClickListener {
	    public void onPositiveClick();
	    public void onNegativeClick();
	}

	/**
	 * Called on every checkbox toggle, not once when the dialog closes.
	 */
	public interface OnDlgMultiChoiceClickListener {
		public void onClick(int which, boolean isChecked);
	}

	/**
	 * Receives the tapped item's 0-based index.
	 */
	public interface OnDlgListItemClickListener {
		public void onListItemClick(int which);
	}

	/**
	 * monthOfYear is 0-based, as DatePicker reports it.
	 */
	public interface OnDlgDatePickerListener {
		public void onDateSeted(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * hourOfDay is always in 24-hour form, whatever is24HourView was.
	 */
	public interface OnDlgTimePickerListener {
		public void onTimeSeted(TimePicker view, int hourOfDay, int minute);
	}
}
