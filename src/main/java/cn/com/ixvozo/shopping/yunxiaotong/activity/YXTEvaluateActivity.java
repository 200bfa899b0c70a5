/*
 * Course feedback form. It shows the course image and name from intent extras and collects a
 * whole-star rating, a comment and an anonymous flag, then posts them as a rating. The unsent
 * comment and rating are kept as a draft in a per-course SharedPreferences file. The draft is
 * saved whenever the user leaves via the toolbar back button or the back key, restored when the
 * form opens, and cleared only after a successful submit.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YXTEvaluateActivity extends BaseActivityYxt {
    private TextView txtCourseName;
    private ImageView imgCourse;
    private EditText etContent;
    private RatingBar ratingLevel;
    private CheckBox checkBox;
    /**
     * Starts at 1 and changes only when the checkbox is clicked. It is not read back from the
     * checkbox's initial checked state.
     */
    private int isAnonymous = 1;
    private Button btnEvaluate;
    private String courseId, courseImg, courseName;
    /**
     * Draft store for this course. It is set at the end of initView, which onCreate runs before
     * wiring the back button that writes to it.
     */
    private SharedPreferences sharedPreferences;
    private String TAG = "evaluate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        initView();
        Button back = (Button) findViewById(R.id.left_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rating is stored as a float string such as "3.0". initView parses it back
                // with Float.parseFloat.
                String level = ratingLevel.getRating() + "";
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("content", etContent.getText().toString());
                editor.putString("level", level);
                editor.commit();
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        initTitle("课堂反馈");
        imgCourse = (ImageView) findViewById(R.id.evaluate_img);
        txtCourseName = (TextView) findViewById(R.id.evaluate_course_name);
        ratingLevel = (RatingBar) findViewById(R.id.rating_bar);
        etContent = (EditText) findViewById(R.id.evaluate_content);
        checkBox = (CheckBox) findViewById(R.id.evaluate_check);
        btnEvaluate = (Button) findViewById(R.id.evaluate_btn);
        checkBox.setButtonDrawable(R.drawable.evaluate_check_state);

        ratingLevel.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Snaps half or zero ratings up to whole stars, so 0 and 0.5 become 1 and 2.5
                // becomes 3. The resulting setRating re-enters this listener with a whole value
                // that matches no branch, so it does not loop.
                if (rating == 0) {
                    ratingLevel.setRating(1);
                } else if (rating == 0.5) {
                    ratingLevel.setRating(1);
                } else if (rating == 1.5) {
                    ratingLevel.setRating(2);
                } else if (rating == 2.5) {
                    ratingLevel.setRating(3);
                } else if (rating == 3.5) {
                    ratingLevel.setRating(4);
                } else if (rating == 4.5) {
                    ratingLevel.setRating(5);
                }
            }
        });
        Intent intent = getIntent();
        courseImg = intent.getStringExtra("image");
        courseName = intent.getStringExtra("name");
        courseId = intent.getStringExtra("id");
        BitmapImpl.getInstance().displayYxt(imgCourse, ConstantYXT.TITLE_IMAGE_URL + courseImg,
                R.drawable.default_img);
        txtCourseName.setText(courseName);

        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    isAnonymous = 1;
                } else {
                    isAnonymous = 0;
                }
            }
        });

        btnEvaluate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text is rejected before encoding. Whitespace-only text still passes.
                if (etContent.getText().toString().equals("")) {
                    ToastManager.showToast(getContext(), "请添加评价");
                } else {
                    String msg = null;
                    try {
                        msg = URLEncoder.encode(etContent.getText().toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The limit applies to the URL-encoded length, not the character count. One
                    // Chinese character encodes to 9 characters in UTF-8 (three %XX bytes), so 500
                    // such characters (4500) pass and 501 are refused.
                    if (msg.length() > 4500) {
                        ToastManager.showToast(getContext(), "内容过长");
                    } else {
                        addRate(msg);
                    }
                }
            }
        });
        // The file name is the course id plus "evaluate" in mode 0 (MODE_PRIVATE), giving each
        // course its own draft.
        sharedPreferences = getSharedPreferences(courseId + TAG, 0);
        String contents = sharedPreferences.getString("content", "");
        String level = sharedPreferences.getString("level", "");
        // The draft is restored only when a level was saved. Both back paths always save one, so
        // the content and rating come back together.
        if (!level.equals("")) {
            float number = Float.parseFloat(level);
            etContent.setText(contents);
            ratingLevel.setRating(number);
        }
    }

    /**
     * Posts the rating for the logged-in user. The "id" extra must be a numeric string, since
     * Integer.parseInt throws otherwise.
     */
    private void addRate(String msg) {
        String userid = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
        int courseid = Integer.parseInt(courseId);
        int rate = getRate(ratingLevel.getRating());
        CloudClientYXT.doHttpRequest(this, ConstantYXT.AddRate,
                NetImplYxt.getInstance().addRate(courseid, userid, rate, msg, isAnonymous), null,
                new JSONResultHandler() {

                    @Override
                    public void onSuccess(String response) {
                        // Clears the draft only on success. On error the form stays open with its
                        // text and rating, so the user can retry.
                        sharedPreferences.edit().clear().commit();
                        finish();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        ToastManager.showToast(getContext(), errorMessage);
                    }
                });
    }

    /**
     * Maps exact whole ratings 1 to 5 to the same int. Any other value, such as 2.5, yields 0.
     */
    private int getRate(float rating) {
        int result = 0;
        if (rating == 1) {
            result = 1;
        } else if (rating == 2) {
            result = 2;
        } else if (rating == 3) {
            result = 3;
        } else if (rating == 4) {
            result = 4;
        } else if (rating == 5) {
            result = 5;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the draft exactly as the toolbar back button does, then closes. Other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String level = ratingLevel.getRating() + "";
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("content", etContent.getText().toString());
            editor.putString("level", level);
            editor.commit();
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
