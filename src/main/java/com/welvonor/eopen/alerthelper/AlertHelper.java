/*
 * Builds and immediately shows the app's popups. There are two kinds: plain Dialogs inflated from
 * layouts, then centred and dimmed through their Window attributes, and SweetAlertDialog alerts
 * set up with text, buttons and optional input. Each builder stores its result in one of the two
 * static fields, shows it and returns it. If any step throws, the builder returns null instead, so
 * callers must check for null. Button clicks report through AlertCallback, calling onConfirm or
 * onCancel before the popup is dismissed, and the delete-style popups set
 * BroadcastDefine.IS_ONLONGCLICK to true whenever they close. All builders create and show
 * windows, so they must be called on the UI thread.
 */
package com.welvonor.eopen.alerthelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.utils.StringUtils;

/**
 * Holds the most recently built SweetAlertDialog; every alert builder below overwrites it.
 */
public class AlertHelper {
    private static SweetAlertDialog alert;
    /**
     * Shared by every Dialog builder here. The click handlers dismiss their own dialog, not this
     * field.
     */
    private static Dialog dialog;

    /**
     * 发票窗口
     *
     * @param ctx
     * @param inflater
     * @return
     */
    public static Dialog createDialog(final Context ctx, LayoutInflater inflater) {
        // An exception while inflating, finding views or showing makes this return null.
        // Exceptions thrown later inside the click handlers run outside this try, so this catch
        // does not handle them.
        try {
            dialog = new Dialog(ctx, R.style.DialogStyle);
            // Captured so the handler dismisses this dialog even after a later builder call has
            // replaced the static field.
            final Dialog shown = dialog;
            View view = inflater.inflate(R.layout.invoice_window, null);
            // If the layout has no view with this id, findViewById gives null and the
            // setOnClickListener call below throws, which ends in a null return.
            View commit = view.findViewById(R.id.commit);
            dialog.setContentView(view);
            // Edits to this attributes object reach the window only when setAttributes is called
            // below.
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            // dimAmount darkens the content behind the dialog, from 0 (none) to 1 (black). 0.5
            // dims it by half, while the delete-style popups use a lighter 0.2.
            params.dimAmount = 0.5f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            // Outside touches are turned off right after show() in the same UI-thread call, so no
            // touch can be handled in between.
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            commit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shown.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If the failure comes after show(), the dialog may already be on screen while the
            // caller receives null.
            return null;
        }
        return dialog;
    }

    /**
     * 分享窗口
     *
     * @param ctx
     * @param inflater
     * @return
     */
    public static Dialog createDialog_share(final Context ctx, LayoutInflater inflater) {
        try {
            dialog = new Dialog(ctx, R.style.DialogStyle);
            // Captured for both handlers for the same reason as in createDialog: they close this
            // dialog, not whatever the static field holds later.
            final Dialog shown = dialog;
            View view = inflater.inflate(R.layout.share_window, null);
            dialog.setContentView(view);
            View open_LL = view.findViewById(R.id.open_LL);
            View cancle_TextView = view.findViewById(R.id.cancle_TextView);
            View share_TextView = view.findViewById(R.id.share_TextView);
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.dimAmount = 0.5f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            cancle_TextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shown.dismiss();
                }
            });
            share_TextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLaunchIntentForPackage returns null when the named package isn't
                    // installed or has no launchable activity. In that case nothing starts and the
                    // click only closes the popup.
                    Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    if (intent != null) {
                        // Two fixed extras are attached to the launch intent. Whether they are
                        // used is up to the launched app.
                        intent.putExtra("name", "sample_name");
                        intent.putExtra("birthday", "2000-01-01");
                        ctx.startActivity(intent);

                    }
                    // Runs on both branches, after startActivity, so the launch is requested
                    // before the popup closes.
                    shown.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }


    /**
     * 主页删除窗口的Dialog
     *
     * @param ctx
     * @param inflater
     * @param alertCallback 回调
     * @return
     */
    public static Dialog hpdeleteDialog(final Context ctx, LayoutInflater inflater, final AlertCallback alertCallback) {
        try {
            dialog = new Dialog(ctx, R.style.DialogStyle);
            final Dialog shown = dialog;
            View view = inflater.inflate(R.layout.delete_window, null);
            dialog.setContentView(view);
            View copy_tv = view.findViewById(R.id.copy_tv);
            View del_tv = view.findViewById(R.id.del_tv);
            // Each click runs the callback while the popup is still showing and then dismisses it.
            // The dismiss listener below therefore sets IS_ONLONGCLICK only after onConfirm or
            // onCancel has returned.
            copy_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onConfirm receives an empty string here, where the SweetAlertDialog builders
                    // pass null or the typed text.
                    alertCallback.onConfirm("");
                    shown.dismiss();
                }
            });
            del_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCallback.onCancel();
                    shown.dismiss();
                }
            });
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.dimAmount = 0.2f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            dialog.show();
            // Unlike the invoice, share and gift windows, a touch outside closes this popup, and
            // that close also goes through the dismiss listener.
            dialog.setCanceledOnTouchOutside(true);
            // Registered after show(), which is enough because no dismissal can be handled before
            // this method returns on the UI thread.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Runs on every close: either button, a touch outside, or a dismiss on the
                    // returned reference.
                    BroadcastDefine.IS_ONLONGCLICK = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }

    /**
     * 礼物窗口
     *
     * @param ctx
     * @param text
     * @param inflater
     * @return
     */
    public static Dialog createGiftDialog(final Context ctx, String text, LayoutInflater inflater) {
        try {
            dialog = new Dialog(ctx, R.style.DialogStyle);
            final Dialog shown = dialog;
            View view = inflater.inflate(R.layout.gift_window, null);
            dialog.setContentView(view);
            View commit = view.findViewById(R.id.commit);
            // The cast expects gift_text to be a TextView in gift_window. Any other type throws
            // ClassCastException, which the catch turns into a null return.
            TextView gift_text = (TextView) view.findViewById(R.id.gift_text);
            // When text fails the StringUtils.isNotEmpty check, gift_text keeps whatever the
            // layout gives it. Otherwise the text is parsed as HTML, so a tag such as <b> renders
            // as bold rather than as literal characters.
            if (StringUtils.isNotEmpty(text)) {
                Spanned spanned = Html.fromHtml(text);
                gift_text.setText(spanned);
            }
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.dimAmount = 0.5f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            commit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shown.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }


    /**
     * 仅点开即可
     *
     * @param ctx
     * @return
     */
    public static Dialog createRangeDialog(final Context ctx, View view) {
        // The caller's view becomes the content as it is. A view that already has a parent makes
        // setContentView throw, which ends in a null return, so pass a freshly inflated or
        // detached view.
        try {
            dialog = new Dialog(ctx, R.style.DialogStyle);
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.dimAmount = 0.5f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            dialog.show();
            // No close handling is added. The popup closes only through listeners the caller put
            // on the view, the back key, or the returned reference.
            dialog.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }

    /**
     * 删除编辑文言
     *
     * @param ctx
     * @param inflater
     * @return
     */
    public static Dialog createReplyEditDialog(final Context ctx, LayoutInflater inflater, final AlertCallback alertCallback) {
        try {
            dialog = new Dialog(ctx, R.style.DialogStyle);
            View view = inflater.inflate(R.layout.replyedit_window, null);
            dialog.setContentView(view);
            View copy_tv = view.findViewById(R.id.copy_tv);
            View del_tv = view.findViewById(R.id.del_tv);
            // These handlers only call the callback and do not dismiss. The popup stays open until
            // an outside touch or the caller closes it, and each further click calls the callback
            // again.
            copy_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCallback.onConfirm("");
                }
            });
            del_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCallback.onCancel();
                }
            });
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.dimAmount = 0.2f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            // Same flag reset as in hpdeleteDialog, reached here mainly by outside touches, since
            // the buttons don't close the popup.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    BroadcastDefine.IS_ONLONGCLICK = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }


    /**
     * 引导窗口
     *
     * @param ctx
     * @param inflater
     * @return
     */
    public static Dialog createGuideDialog(final Context ctx, LayoutInflater inflater, final Class<?> activityClass) {
        try {
            dialog = new Dialog(ctx, R.style.DialogStyle);
            View view = inflater.inflate(R.layout.guide, null);
            dialog.setContentView(view);
            View commit = view.findViewById(R.id.close);
            View invite = view.findViewById(R.id.invite);
            // Captured for both handlers so they dismiss this guide even if the static field is
            // reassigned before the click.
            final Dialog guide = dialog;
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.dimAmount = 0.5f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            commit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide.dismiss();
                }
            });
            invite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guide is dismissed first, then an explicit Intent for activityClass is
                    // started from the given Context.
                    guide.dismiss();
                    Intent intent = new Intent(ctx, activityClass);
                    ctx.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }

    /**
     * 1个按钮提示
     *
     * @param ctx
     * @param msg
     */
    public static SweetAlertDialog create1BTAlert(Context ctx, String msg) {
        try {
            // Every alert builder in this class passes the same type value 3 to SweetAlertDialog.
            alert = new SweetAlertDialog(ctx, 3);
            alert.setContentText(msg);
            // setConfirmClickListener returns the alert, which lets show() be chained onto it.
            alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // The confirm button only closes the alert. Nothing is reported to the caller.
                    sDialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return alert;
    }

    /**
     * 1个按钮提示
     *
     * @param ctx
     * @param msg
     */
    public static SweetAlertDialog create1BTAlert(Context ctx, String msg, final AlertCallback alertCallback) {
        try {
            // Same as the overload above, except that the confirm click also reports to the
            // callback. This catch returns null without printing the stack trace.
            alert = new SweetAlertDialog(ctx, 3);
            alert.setContentText(msg);
            alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // onConfirm receives null and runs before the alert is dismissed, so the alert
                    // is still showing inside the callback.
                    alertCallback.onConfirm(null);
                    sDialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            return null;
        }
        return alert;
    }

    /**
     * 2个按钮的提示
     *
     * @param ctx
     * @param msg
     */
    public static SweetAlertDialog create2BTAlert(Context ctx, String msg, final AlertCallback alertCallback) {
        try {
            alert = new SweetAlertDialog(ctx, 3);
            alert.setContentText(msg);
            // Enables the cancel button so that the onCancel path below can be reached.
            alert.showCancelButton(true);
            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Each button reports to the callback and then dismisses, so for a given click
                    // exactly one of onCancel or onConfirm runs.
                    alertCallback.onCancel();
                    sDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    alertCallback.onConfirm(null);
                    sDialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return alert;
    }

    /**
     * 2个按钮的提示
     *
     * @param ctx
     * @param msg          内容
     * @param confirm_name 确定的内容
     * @param cancel_name  取消的内容
     */
    public static SweetAlertDialog create2BTAlert(Context ctx, String msg, String confirm_name, String cancel_name, final AlertCallback alertCallback) {
        try {
            alert = new SweetAlertDialog(ctx, 3);
            alert.setContentText(msg);
            alert.showCancelButton(true);
            // The captions are forwarded as given. What a null caption shows is decided inside
            // SweetAlertDialog.
            alert.setConfirmText(confirm_name);
            alert.setCancelText(cancel_name);
            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    alertCallback.onCancel();
                    sDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    alertCallback.onConfirm(null);
                    sDialog.dismiss();
                }
            }).show();
            // Set after show(). An outside touch then can't close the alert without one of the
            // callbacks running.
            alert.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            return null;
        }
        return alert;
    }

    /**
     * 1个编辑框的提示
     *
     * @param ctx
     * @param confirm_name 确定按钮的内容
     * @param isPassword   是否是密码
     * @param hint         输入提示
     */
    public static SweetAlertDialog createEditAlert(Context ctx, String confirm_name, String cancel_name, String isPassword, String hint, final AlertCallback alertCallback) {
        try {
            alert = new SweetAlertDialog(ctx, 3);
            alert.showCancelButton(true);
            alert.setConfirmText(confirm_name);
            // The hint and password setting are forwarded unchanged. isPassword is a String, and
            // how it is read is decided inside SweetAlertDialog.
            alert.setHintText(hint);
            alert.setIsPassword(isPassword);
            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    alertCallback.onCancel();
                    sDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Reads the entered text from the clicked alert.
                    alertCallback.onConfirm(sDialog.getEditText());
                    // Dismissal comes after the text is read, so the callback gets what was typed
                    // at the moment of the click.
                    sDialog.dismiss();
                }
            }).show();
            alert.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            return null;
        }
        return alert;
    }

    /**
     * 2个编辑按钮的提示
     *
     * @param ctx
     * @param confirm_name 确定按钮的内容
     * @param isPassword   是否是密码
     * @param hint         输入提示
     */
    public static SweetAlertDialog create2EditAlert(Context ctx, String confirm_name, String cancel_name, String isPassword, String hint, final AlertCallback alertCallback) {
        try {
            alert = new SweetAlertDialog(ctx, 3);
            alert.showCancelButton(true);
            alert.setConfirmText(confirm_name);
            // Besides the confirm caption, this overload also sets the cancel caption from
            // cancel_name.
            alert.setCancelText(cancel_name);
            alert.setHintText(hint);
            alert.setIsPassword(isPassword);
            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    alertCallback.onCancel();
                    sDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // The text is read from the clicked alert before it is dismissed, and it is
                    // the only value passed to onConfirm.
                    alertCallback.onConfirm(sDialog.getEditText());
                    sDialog.dismiss();
                }
            }).show();
            alert.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            return null;
        }
        return alert;
    }

    /**
     * 编辑框的提示
     *
     * @param ctx
     * @param confirm_name 确定按钮的内容
     * @param hint         输入提示
     */
    public static SweetAlertDialog create2EditAlert(Context ctx, String confirm_name, String cancel_name, String hint, final AlertCallback alertCallback) {
        try {
            alert = new SweetAlertDialog(ctx, 3);
            alert.showCancelButton(true);
            alert.setConfirmText(confirm_name);
            alert.setCancelText(cancel_name);
            // setIsPassword is not called, so the input keeps SweetAlertDialog's default mode. Use
            // the six-argument overload to control it.
            alert.setHintText(hint);
            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    alertCallback.onCancel();
                    sDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    alertCallback.onConfirm(sDialog.getEditText());
                    sDialog.dismiss();
                }
            }).show();
            alert.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            return null;
        }
        return alert;
    }

    /**
     * 设置提示TEXT内容
     *
     * @param ctx
     * @param msg1
     * @param msg2
     * @return
     */
    public static SweetAlertDialog create2BTAlerttest(Context ctx, String msg1, String msg2, String confirm_name, String cancel_name, final AlertCallback alertCallback) {
        try {
            alert = new SweetAlertDialog(ctx, 3);
            alert.setContentText(msg1);
            // msg1 becomes the main content text and msg2 the second message set through
            // setMsgtext.
            alert.setMsgtext(msg2);
            alert.showCancelButton(true);
            alert.setConfirmText(confirm_name);
            alert.setCancelText(cancel_name);
            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    alertCallback.onCancel();
                    sDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // There is no input field here, so onConfirm always receives null.
                    alertCallback.onConfirm(null);
                    sDialog.dismiss();
                }
            }).show();
            alert.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            return null;
        }
        return alert;
    }

    /**
     * 只有一个按钮的提示windows
     *
     * @param ctx
     * @param msg1
     * @param msg2
     * @param confirm_name
     * @return
     */
    public static SweetAlertDialog create1BTAlerttest(Context ctx, String msg1, String msg2, String confirm_name) {
        try {
            alert = new SweetAlertDialog(ctx, 3);
            alert.setContentText(msg1);
            alert.setMsgtext(msg2);
            alert.setConfirmText(confirm_name);
            // Both listeners only dismiss, and no AlertCallback is taken, so the caller is not
            // told which button closed the alert.
            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                }
            }).show();
            // With outside touches off, the alert is closed through its listeners or the back key.
            alert.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            return null;
        }
        return alert;
    }

    /**
     * 删除编辑文言
     *
     * @param ctx
     * @param inflater
     * @return
     */
    public static Dialog deleteDialog(final Context ctx, LayoutInflater inflater, final AlertCallback alertCallback) {
        // Uses the same replyedit_window layout as createReplyEditDialog but, like hpdeleteDialog,
        // closes the popup after each callback.
        try {
            dialog = new Dialog(ctx, R.style.DialogStyle);
            final Dialog shown = dialog;
            View view = inflater.inflate(R.layout.replyedit_window, null);
            dialog.setContentView(view);
            View copy_tv = view.findViewById(R.id.copy_tv);
            View del_tv = view.findViewById(R.id.del_tv);
            copy_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCallback.onConfirm("");
                    // Dismissing right after the callback also triggers the listener below, so one
                    // click gives one callback followed by one flag update.
                    shown.dismiss();
                }
            });
            del_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCallback.onCancel();
                    shown.dismiss();
                }
            });
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.dimAmount = 0.2f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            dialog.show();
            // A touch outside also closes this popup without calling either callback, though the
            // dismiss listener still sets the flag.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    BroadcastDefine.IS_ONLONGCLICK = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }

}
