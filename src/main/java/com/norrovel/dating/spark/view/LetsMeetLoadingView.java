/*
 * Fetches ROUND_SIZE cards from MeetApiClient as soon as the view is built and reports the
 * outcome. On success it posts LeetsmeetLoadingEvent, with null when the list is null or empty. A
 * server error or network failure shows a message and a retry button, and the button sends the
 * same request again. isRequest is true while a call is in flight, and closeHttp cancels the
 * current call.
 */
package com.norrovel.dating.spark.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.spark.R;
import com.norrovel.dating.spark.event.LeetsmeetLoadingEvent;
import com.norrovel.dating.spark.http.MeetApiClient;
import com.norrovel.dating.spark.model.LetsMeetGameListBean;

import retrofit2.Call;

/**
 * Loads the cards of a new spark round as soon as it is made. A loaded round is posted as
 * LeetsmeetLoadingEvent (with a null bean when there are no cards); a failed load offers a retry.
 */
public class LetsMeetLoadingView extends FrameLayout implements View.OnClickListener {

    /**
     * Cards asked for in one round.
     */
    public static final int ROUND_SIZE = 10;

    private ProgressBar pbLoading;
    private TextView tvLoadingTips;
    private Button btnRetry;
    /**
     * The latest call, held so closeHttp can cancel it.
     */
    private Call<LetsMeetGameListBean> call;
    /**
     * Set before each request and cleared by every callback and by closeHttp.
     */
    private boolean isRequest = false;

    public LetsMeetLoadingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_letsmeet_loading, this, true);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        tvLoadingTips = (TextView) findViewById(R.id.tvLoadingTips);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);
        request();
    }

    /**
     * True while the round is being loaded.
     */
    public boolean isRequest() {
        return isRequest;
    }

    /**
     * A cancelled call that reaches onFailure shows no retry (see its isCanceled check).
     */
    public void closeHttp() {
        if (call != null) {
            call.cancel();
        }
        isRequest = false;
    }

    private void request() {
        // Set first, so a retry tap during the call is ignored.
        isRequest = true;
        pbLoading.setVisibility(VISIBLE);
        btnRetry.setVisibility(GONE);
        tvLoadingTips.setText(R.string.spark_loading_tips);
        // Each retry makes a new call that replaces the one held before.
        call = MeetApiClient.getMeetGames(ROUND_SIZE);
        call.enqueue(new CustomCallBack<LetsMeetGameListBean>() {
            @Override
            public void onSuccess(Call<LetsMeetGameListBean> call, LetsMeetGameListBean response) {
                isRequest = false;
                // Null and empty lists are both reported as no cards, as a null bean.
                boolean empty = response.getRes() == null || response.getRes().isEmpty();
                EventUtils.post(new LeetsmeetLoadingEvent(empty ? null : response));
            }

            @Override
            public void onError(BaseBean errorBean) {
                isRequest = false;
                showRetry(errorBean == null || TextUtils.isEmpty(errorBean.getErrmsg())
                        ? getContext().getString(R.string.spark_loading_failed) : errorBean.getErrmsg());
            }

            @Override
            public void onFailure(Call<LetsMeetGameListBean> call, Throwable t) {
                // The base callback's handling runs first, then this view's own.
                super.onFailure(call, t);
                isRequest = false;
                // A call cancelled through closeHttp ends here too, and leaves the view without a
                // retry button.
                if (!call.isCanceled()) {
                    showRetry(getContext().getString(R.string.spark_loading_failed));
                }
            }
        });
    }

    private void showRetry(String msg) {
        pbLoading.setVisibility(GONE);
        tvLoadingTips.setText(msg);
        btnRetry.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A retry tap while a call is in flight is ignored, so two requests never run at once.
        if (v.getId() == R.id.btnRetry && !isRequest) {
            request();
        }
    }
}
