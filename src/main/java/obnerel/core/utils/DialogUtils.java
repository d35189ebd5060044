/*
 * Builds and shows the SDK's modal dialogs (loading notice, error notice, list picker, guest
 * login, quick login, identity verification, gift code, agreement consent and update prompt) from
 * layouts, ids and styles looked up by name through CPResourceUtil. Each show method stores its
 * dialog in the single static loadingDialog field and then calls dialogCenterShow, so only the
 * most recently created dialog is tracked. dismissLoadingDialog and the button handlers close
 * whatever that field holds when they run. Several handlers write login state into KyzhSpDatas
 * statics and SPUtils preferences, then report through listener callbacks or
 * KyzhLib.accountListener.
 */
package obnerel.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.AccountLogin;
import obnerel.core.beans.BallInfo;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.request.KyzhBaseUrl;
import obnerel.core.http.request.LoginRequest;
import obnerel.core.http.request.UserRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.init.KyzhSdk;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.IntListener;
import obnerel.core.listener.LoginListener;
import obnerel.core.ui.browser.BrowserActivity;

public class DialogUtils {


     //加载dialog
     private static AlertDialog loadingDialog = null;


    /**
     * Shows a non-cancelable dialog with message s. The view is inflated with the application
     * context, while the dialog itself uses the given context. Any dialog already held in
     * loadingDialog is dismissed first, so two calls in a row leave one loading dialog on screen.
     */
    public static void loadingStart(Context context, String s) {
        View htb_loading_view = View.inflate(context.getApplicationContext(), CPResourceUtil.getLayoutId("htb_loading_view"), null);
        TextView tv1 = (TextView) htb_loading_view.findViewById(CPResourceUtil.getId("tv1"));
        tv1.setText(s);
        if (loadingDialog != null) {
            dismissLoadingDialog();
        }
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbLoadingDialog")).setView(htb_loading_view).setCancelable(false).create();
        dialogCenterShow(loadingDialog);
    }


    /**
     * Shows the items as a tappable list under an area-code title. The index of the tapped item is
     * passed to listener.whichCheck, for example 2 for the third entry, before the dialog is
     * dismissed. The dialog uses the default theme rather than an Htb style.
     */
    public static void showListDialog(Context context, String[] items, final IntListener listener) {

        //    设置一个下拉的列表选择项
        loadingDialog = new AlertDialog.Builder(context).setTitle("请选择区号").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.whichCheck(which);
                loadingDialog.dismiss();
            }
        }).create();
        dialogCenterShow(loadingDialog);

    }


    /**
     * Shows an error card whose header reads the "错误码:" prefix followed by title, with message as
     * the body. For example, title "0x000002" is shown as "错误码:0x000002". The dialog is not
     * cancelable, so the close button is the only way out; emptyListener may be null.
     */
    public static void showExceptionDialog(Context context, String message, String title, final EmptyListener emptyListener) {

        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_exception_view"), null);
        TextView tvCode = (TextView) view.findViewById(CPResourceUtil.getId("tvTitle"));
        TextView tvContent = (TextView) view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = (TextView) view.findViewById(CPResourceUtil.getId("tvClose"));
        tvCode.setText("错误码:"+title);
        tvContent.setText(message);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emptyListener != null) {
                    emptyListener.notice();
                }
                // Dismisses through the shared field, which by click time may hold a newer dialog
                // than this one.
                loadingDialog.dismiss();
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbLoadingDialog")).setView(view).setCancelable(false).create();

        dialogCenterShow(loadingDialog);
    }

    /**
     * Shows the guest account's stored user name and password with a login button, using a
     * non-cancelable dialog. The button takes one of two paths depending on whether bean already
     * carries a token.
     */
    public static void showGuestLoginView(Context context, AccountLogin bean, final GuestLoginListener listener) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_dialog_guest_login_view"), null);
        TextView userName = (TextView) view.findViewById(CPResourceUtil.getId("tvUserName"));
        TextView password = (TextView) view.findViewById(CPResourceUtil.getId("tvPassword"));
        Button login = (Button) view.findViewById(CPResourceUtil.getId("btLogin"));
        userName.setText(bean.user_name);
        password.setText(bean.passwd);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No token: log in over the network with the stored credentials. On failure, error
                // receives the user name and the dialog stays open so the user can retry.
                if (TextUtils.isEmpty(bean.token)) {
                    LoginRequest.accountLogin(context, bean.user_name, bean.passwd, new LoginListener() {
                        @Override
                        public void login(Boolean login) {
                            if (login) {
                                loadingDialog.dismiss();
                                listener.success();
                            } else {
                                listener.error(bean.user_name);
                            }
                        }
                    });
                } else {
                    // Token present: no request is made. The bean's fields are copied into the
                    // KyzhSpDatas statics instead.
                    KyzhSpDatas.TOKEN = bean.token;
                    KyzhSpDatas.PRE_TOKEN = bean.token;
                    // Only the value 1 counts as verified. showVerify mirrors this flag, so
                    // showVerify skips its dialog for an account already verified.
                    KyzhSpDatas.IDCARD_VERIFY = bean.idcard_verify == 1;
                    KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY;
                    SPUtils spUtils = new SPUtils(context);
                    KyzhSpDatas.UID = bean.login_uid;
                    KyzhSpDatas.GUEST_PASSWORD = bean.passwd;
                    KyzhSpDatas.GUEST_USERNAME = bean.user_name;
                    ToastUtils.showL(context, "登录成功");
                    // Only the token and uid are persisted. The guest user name and password are
                    // kept in memory only.
                    spUtils.putString(SPUtils.KYZH_PRE_TOKEN, KyzhSpDatas.PRE_TOKEN);
                    spUtils.putString(SPUtils.KYZH_UID, KyzhSpDatas.UID);
                    loadingDialog.dismiss();
                    listener.success();
                }
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbGuestLoginDialog")).setView(view).setCancelable(false).create();
        dialogCenterShow(loadingDialog);
    }

    /**
     * Clears the field only when the dialog is currently showing. A dialog that was created but is
     * not showing stays referenced.
     */
    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shows the logged-in user's name and avatar from bean.user. Login dismisses the dialog and
     * calls listener.notice; the cancel text only dismisses. The dialog is cancelable, so back or
     * an outside tap closes it without any callback.
     */
    public static void showpreLoginView(Activity context, BallInfo bean, final EmptyListener listener) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_dialog_prelogin"), null);
        ImageView image = (ImageView) view.findViewById(CPResourceUtil.getId("iv1"));
        TextView userName = (TextView) view.findViewById(CPResourceUtil.getId("tv2"));
        TextView cancel = (TextView) view.findViewById(CPResourceUtil.getId("tv3"));
        Button login = (Button) view.findViewById(CPResourceUtil.getId("btLogin"));
        userName.setText(bean.user.user_name);
        ImageUtils.loadImage(context, bean.user.head, image);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadingDialog.dismiss();
                listener.notice();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbPreLoginDialog")).setView(view).create();
        dialogCenterShow(loadingDialog);
    }


    /**
     * Does nothing once KyzhSpDatas.showVerify is true. Otherwise it shows a non-cancelable
     * real-name form whose submit sends the name and ID number to UserRequest.verify.
     */
    public static void showVerify(final Activity context) {
        if (!KyzhSpDatas.showVerify) {
            final View view = View.inflate(context, CPResourceUtil.getLayoutId(
                    "htb_dialog_verify"), null);
            Button commit = (Button) view.findViewById(CPResourceUtil.getId("btSubmit"));
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are read at click time, trimmed, and sent as typed, with no local
                    // check for empty input.
                    EditText etName = (EditText) view.findViewById(CPResourceUtil.getId("etName"));
                    EditText etNum = (EditText) view.findViewById(CPResourceUtil.getId("etNum"));
                    String name = etName.getText().toString().trim();
                    String code = etNum.getText().toString().trim();
                    UserRequest.verify(context, name, code, new EmptyListener() {
                        @Override
                        public void notice() {
                            // Runs only when verification reports success. The flag is set so
                            // later calls skip this dialog. Login is then reported as success if a
                            // token exists and as an error otherwise, and the host activity is
                            // finished.
                            dismissLoadingDialog();
                            KyzhSpDatas.showVerify = true;
                            if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                KyzhLib.accountListener.error("登录失败");
                            } else {
                                KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                            }
                            context.finish();
                        }
                    });
                }
            });
            loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbGuestLoginDialog")).setCancelable(false).setView(view).create();
            dialogCenterShow(loadingDialog);
        }
    }


    /**
     * Reuses the exception layout to show a gift code, with its close text relabelled as a copy
     * button. The dialog is cancelable.
     */
    public static void showGiftDialog(final Activity context, final String data) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_exception_view"), null);
        TextView tvCode = (TextView) view.findViewById(CPResourceUtil.getId("tvTitle"));
        TextView tvContent = (TextView) view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = (TextView) view.findViewById(CPResourceUtil.getId("tvClose"));
        tvCode.setText("礼包码");
        tvContent.setText(data);
        tvClose.setText("复制");
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager manager = (ClipboardManager) KyzhSdk.Kyzhcontext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the current Unix time in seconds as text, for example
                // "1700000000". The clipboard service is taken from the SDK-wide
                // KyzhSdk.Kyzhcontext rather than the activity.
                manager.setPrimaryClip(ClipData.newPlainText(System.currentTimeMillis() / 1000 + "", data));
                ToastUtils.showL(context, "礼包码复制成功,请进入游戏使用");
                dismissLoadingDialog();
            }
        });

        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbPreLoginDialog")).setView(view).create();

        dialogCenterShow(loadingDialog);
    }

    /**
     * Shows the agreement-consent dialog, or skips it when the channel class can be loaded. Either
     * way, agreeing stores KYZH_FIRSTSHOW=true before listener.notice runs.
     */
    public static void showPactDialog(final Activity context, final EmptyListener listener) {
        try {
            // Class.forName throws rather than returning null, so reaching the next line means the
            // class exists. In that case consent is recorded and the caller continues with no
            // dialog.
            Class cls = Class.forName("obnerel.channel.HTB3rdChannel");
            if (cls != null) {
                SPUtils spUtils = new SPUtils(context);
                spUtils.putBoolean(SPUtils.KYZH_FIRSTSHOW,true);
                dismissLoadingDialog();
                listener.notice();
                return;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_dialog_pact"), null);
        TextView title = (TextView) view.findViewById(CPResourceUtil.getId("tv1"));
        TextView tvContent = (TextView) view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = (TextView) view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tvAgree = (TextView) view.findViewById(CPResourceUtil.getId("tv3"));

        // The text contains 《用户注册协议》 once and 《隐私政策》 three times. Only the first occurrence of
        // 《隐私政策》 becomes a link.
        String text = "首先感谢您的信任和使用。\n当您使用前请仔细阅读《用户注册协议》和《隐私政策》，了解我们对您个人信息的处理规则及申请权限的目的。\n我们深知个人隐私的重要性，在您使用我们的产品和服务时所提供的个人信息将只用于本《隐私政策》中规定的用途。为了您更好的使用本产品，请您在使用前仔细阅读并确认您已充分理解本《隐私政策》";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.start(context, "用户协议", KyzhHttpUrl.yonghu);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.start(context, "隐私政策", KyzhHttpUrl.yinsi);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }
        };
        // The span lengths are the character counts of the bracketed titles, brackets included: 8
        // for 《用户注册协议》 and 6 for 《隐私政策》. Changing either title in the text requires changing these
        // numbers.
        int userStart = text.lastIndexOf("《用户注册协议》");
        int privacyStart = text.indexOf("《隐私政策》");
        spannableString.setSpan(userSpan, userStart, userStart + 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacySpan, privacyStart, privacyStart + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvContent.setText(spannableString);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
                // Refusing ends every activity in the task and then the whole process, so the app
                // cannot run without consent.
                context.finishAffinity();
                System.exit(0);
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils spUtils = new SPUtils(context);
                spUtils.putBoolean(SPUtils.KYZH_FIRSTSHOW,true);
                dismissLoadingDialog();
                listener.notice();
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbPactDialog")).setCancelable(false).setView(view).create();
        dialogCenterShow(loadingDialog);
    }

    /**
     * Prompts for an update. When the channel class loads, the download link opens directly with
     * no dialog. Otherwise it reuses the consent layout with a new title, body and button label.
     */
    public static void showUpApp(final Activity context) {
        try {
            Class cls = Class.forName("obnerel.channel.HTB3rdChannel");
            if (cls != null) {
                // An empty KyzhBaseUrl.loadsrc shows a toast instead of firing the view intent.
                if (TextUtils.isEmpty(KyzhBaseUrl.loadsrc)) {
                    ToastUtils.showL(context, "未配置下载链接");
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(KyzhBaseUrl.loadsrc);
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
                return;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_dialog_pact"), null);
        TextView title = (TextView) view.findViewById(CPResourceUtil.getId("tv1"));
        TextView tvContent = (TextView) view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = (TextView) view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tvAgree = (TextView) view.findViewById(CPResourceUtil.getId("tv3"));
        String text = "发现新版本";
        title.setText("检测到有新版本");
        tvAgree.setText("去下载");
        tvContent.setText(text);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
                context.finishAffinity();
                System.exit(0);
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(KyzhBaseUrl.loadsrc)) {
                    ToastUtils.showL(context, "未配置下载链接");
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(KyzhBaseUrl.loadsrc);
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbPactDialog")).setCancelable(false).setView(view).create();
        dialogCenterShow(loadingDialog);
    }


    /**
     * Every dialog here is shown through this method, which centres its window.
     */
    public static void dialogCenterShow(AlertDialog dialog) {
        //调用这个方法时，按照我们设置的属性显示dialog
        dialog.show();
        //必须放在show后面，否则不起作用
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }


}
