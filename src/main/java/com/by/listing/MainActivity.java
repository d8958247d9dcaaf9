/*
 * Gates entry to the app behind a privacy consent dialog that appears until the user accepts once.
 * onCreate calls isFirstStart, which reads a boolean flag from private shared preferences. While
 * that flag is still true, it builds a title, a body with a tappable policy link and a rounded
 * white background, and hands them to showDig. Accepting writes the flag as false, opens
 * WebActivity and finishes this activity, while refusing only finishes it. Once the flag is false,
 * later launches skip the dialog and open WebActivity after a two second delay.
 */
package com.by.listing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    /**
     * Address opened through an ACTION_VIEW intent when the policy link in the dialog body is
     * tapped.
     */
    private final String YsUrl = "https://note.youdao.com/s/example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstStart();
    }


    public void isFirstStart() {
        // The flag defaults to true when it was never written, so a fresh install or cleared app
        // data shows the dialog.
        SharedPreferences prefs = getSharedPreferences("NB_First_START", MODE_PRIVATE);
        if (prefs.getBoolean("FIRST_START", true)) {
            TextView titleV = new TextView(MainActivity.this);
            titleV.setText(Html.fromHtml("<font color='#008b8b'>隐私协议</font>"));
            titleV.setPadding(0, 30, 0, 15);
            titleV.setGravity(Gravity.CENTER);
            titleV.setTextSize(18);
            titleV.setTextColor(Color.BLACK);

            SpannableStringBuilder builder = new SpannableStringBuilder("请务必仔细阅读");
            SpannableString span = new SpannableString("《隐私政策》");
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YsUrl));
                    startActivity(intent);
                }
            }, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Both spans cover the whole bracketed policy title, from 0 to its length, so the link
            // text is coloured and clickable as one unit.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#008b8b")), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(span);
            builder.append("如果您同意该协议，请点击“同意”按钮，开始接受我们的服务");
            TextView contentV = new TextView(MainActivity.this);
            // Without this movement method the ClickableSpan receives no taps, and the policy link
            // would never open.
            contentV.setMovementMethod(LinkMovementMethod.getInstance());
            contentV.setText(builder);
            contentV.setPadding(40, 0, 40, 0);
            contentV.setTextSize(16);
            contentV.setLineSpacing(8.0f, 1.0f);
            contentV.setTextColor(Color.parseColor("#5C5C5C"));

            GradientDrawable shape = new GradientDrawable();
            // 矩形
            shape.setShape(GradientDrawable.RECTANGLE);
            // 圆角大小
            shape.setCornerRadius(30);
            // 填充色
            shape.setColor(Color.WHITE);

            // The preferences object is passed along so the accept handler can clear the flag on
            // the same file.
            showDig(titleV, contentV, prefs, shape);
        } else {
            // The flag is already false in this branch, so this write leaves it unchanged.
            prefs.edit().putBoolean("FIRST_START", false).apply();

            // The Handler posts to the looper of the thread running onCreate, the main thread, so
            // the activity switch runs on the UI thread after 2000 ms.
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                startActivity(intent);
                finish();
            }, 2000);
        }
    }


    /**
     * Variant of the consent dialog without a checkbox, in which Agree accepts at once and Reject
     * finishes the activity.
     */
    private void showDigWithoutTick(TextView titleV, TextView contentV, SharedPreferences prefs, GradientDrawable shape) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // setCancelable(false) blocks the back key and outside taps, so the user must choose one
        // of the buttons.
        builder.setCustomTitle(titleV).setView(contentV).setCancelable(false).setPositiveButton("同意", (dialog, which) -> {
            prefs.edit().putBoolean("FIRST_START", false).apply();
            Intent intent = new Intent(MainActivity.this, WebActivity.class);
            startActivity(intent);
            finish();//关闭当前界面
        }).setNeutralButton("拒绝", (dialog, which) -> {
            finish();
        });
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(shape);
        dialog.show();

    }

    private void showDig(TextView titleV, TextView contentV, SharedPreferences prefs, GradientDrawable shape) {
        String[] items = new String[]{"同意隐私协议"};
        // A one-element array lets the anonymous listeners, which may only capture effectively
        // final locals, both update and read the checked state.
        boolean[] checkedItems = new boolean[]{false};
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCustomTitle(titleV).setView(contentV).setCancelable(false).setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[0] = isChecked;
            }
        }).setNeutralButton("拒绝", (dialog, which) -> {
            finish();
        });

        AlertDialog dialog = builder.create();
        // A null listener is enough to make the positive button appear; its real handler is
        // attached in onShow, because getButton only returns the view once the dialog is shown.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replace the default handler so the dialog stays open until the box is checked
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With the box unticked, a tap only shows a toast and the dialog stays
                        // open; once it is ticked, the tap stores the flag and moves on to
                        // WebActivity.
                        if (checkedItems[0]) {

                            prefs.edit().putBoolean("FIRST_START", false).apply();
                            Intent intent = new Intent(MainActivity.this, WebActivity.class);
                            startActivity(intent);
                            finish();//关闭当前界面
                        } else {
                            Toast.makeText(MainActivity.this, "请先同意隐私协议", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
        });

        // The rounded white drawable replaces the window background and gives the dialog its
        // 30-pixel corners.
        dialog.getWindow().setBackgroundDrawable(shape);
        dialog.show();
    }
}
