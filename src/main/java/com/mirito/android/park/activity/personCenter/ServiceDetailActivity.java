/*
 * Shows one service request, picked by the "questId" extra, and lets the current user act on it.
 * onCreate binds the views and starts GetDetailQuestTask, whose result goes into orderDetailVO;
 * setValue then fills the text, rebuilds the attachment strip and calls
 * setBottomTxtAndStatusLayout. That method picks the three bottom button labels and the five-step
 * progress bar from the service status and from whether the viewer published the request, received
 * it, or neither. Clicks reach doBottomClick, which dispatches on the button's visible text, so
 * labels set elsewhere must match the strings it compares. The action tasks refetch the detail on
 * success, and onResume refetches when the application-wide needFreshServiceDetail flag is set.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.MaterialDialog;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.SpaceImageDetailActivity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.want.PushingServiceActivity;
import com.mirito.android.park.activity.want.ReceivingOrderActivity;
import com.mirito.android.park.entity.OrderDetailVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.ServiceVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.CanselConfirmRequestService;
import com.mirito.android.park.service.CompleteRequestService;
import com.mirito.android.park.service.GetGradBillSuccessUsersService;
import com.mirito.android.park.service.GetQuestDetailService;
import com.mirito.android.park.service.GradBillService;
import com.mirito.android.park.service.PushMsgByUsertService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.BitmapHelp;
import com.mirito.android.park.utils.DensityUtil;
import com.mirito.android.park.utils.FileUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ServiceDetailActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Text views filled by setValue from the fetched ServiceVO and user data.
     */
    private TextView desciry_txt, title_name_txt, type_name_txt, price_txt, region_txt, time_txt, publish_name, name_txt;
    /**
     * The three bottom labels are also the action keys that doBottomClick compares against.
     */
    private TextView bottom_txt1, bottom_txt2, bottom_txt3, end_txt;
    /**
     * Null until the first successful fetch, so any handler that reads it depends on setValue
     * having run.
     */
    private UserVO userVO;
    private LinearLayout person_layout, bottom_layout, end_layout, display_layout;
    /**
     * Replaced by each successful GetDetailQuestTask; click handlers and tasks read whatever the
     * latest fetch left here.
     */
    private OrderDetailVO orderDetailVO;
    /**
     * At most one voice clip player; startPlaying releases the old one before making a new one.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Sent as the first parameter to every background task and as an extra to the screens opened
     * from here.
     */
    private String questId;
    /**
     * Video file paths, relative to Constant.uploadFileUrlPrefix; looked up by index from a tile
     * position in addUploadPic.
     */
    private ArrayList<String> videoUrls;
    /**
     * Preview image paths for the videos, shown as tiles; a tap on thumbnail k fetches videoUrls
     * entry k, so the two lists must stay index-aligned.
     */
    private ArrayList<String> thumbUrls;
    private ArrayList<String> voiceUrls;

    /**
     * Picture paths; they occupy the first tile positions, so their count is the offset that the
     * video and voice lookups subtract.
     */
    private ArrayList<String> picUrls;
    private LinearLayout over_layout, status_layout;
    private View file_layout_line;
    private View end_line;

    /**
     * Defaults to true when the extra is absent; when false the progress bar stays hidden and is
     * never repainted.
     */
    private boolean isShowStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);

        // getStringExtra gives null when the extra is missing, and that null is then passed to the
        // fetch.
        questId = getIntent().getStringExtra("questId");
        isShowStatus = getIntent().getBooleanExtra("isShowStatus", true);
        // Views must be bound before the fetch result arrives, because setValue writes to them
        // without null checks.
        initView();
        getDetailQuest();
    }

    private void getDetailQuest() {
        // An AsyncTask instance can run only once, so every refresh builds a new task.
        new GetDetailQuestTask().execute(questId);
    }

    private void initView() {
        ((TextView) (findViewById(R.id.title_txt))).setText("服务详情");
        findViewById(R.id.ib_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        type_name_txt = (TextView) findViewById(R.id.type_name_txt);
        price_txt = (TextView) findViewById(R.id.price_txt);
        region_txt = (TextView) findViewById(R.id.region_text);
        time_txt = (TextView) findViewById(R.id.time_txt);
        desciry_txt = (TextView) findViewById(R.id.desciry_txt);
        // A long press on the description offers to copy its text to the clipboard.
        desciry_txt.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                final MaterialDialog dialog = new MaterialDialog(ServiceDetailActivity.this);
                dialog.content("是否要复制内容？").btnText("取消", "确定")
                        .btnNum(2).show();
                // Listeners are given in button order: the first closes the dialog and the second
                // copies the text.
                dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(desciry_txt.getText().toString());
                        dialog.superDismiss();
                    }
                });
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        title_name_txt = (TextView) findViewById(R.id.title_name_txt);
        person_layout = (LinearLayout) findViewById(R.id.person_layout);
        publish_name = (TextView) findViewById(R.id.publish_name);
        name_txt = (TextView) findViewById(R.id.name_txt);

        bottom_txt1 = (TextView) findViewById(R.id.bottom_txt1);
        bottom_txt2 = (TextView) findViewById(R.id.bottom_txt2);
        bottom_txt3 = (TextView) findViewById(R.id.bottom_txt3);

        // All three buttons route to onClick(View) and from there to doBottomClick with the tapped
        // view.
        bottom_txt1.setOnClickListener(this);
        bottom_txt2.setOnClickListener(this);
        bottom_txt3.setOnClickListener(this);

        region_txt.setOnClickListener(this);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        // Hidden until setValue shows it, so no button can be tapped before the detail has loaded.
        bottom_layout.setVisibility(View.GONE);
        end_layout = (LinearLayout) findViewById(R.id.end_layout);
        end_txt = (TextView) findViewById(R.id.end_txt);
        end_line = findViewById(R.id.end_line);

        display_layout = (LinearLayout) findViewById(R.id.display_layout);
        file_layout_line = findViewById(R.id.file_layout_line);
        status_layout = (LinearLayout) findViewById(R.id.status_layout);
        // Decided once from the intent; later refreshes only repaint the steps inside it.
        if (isShowStatus) {
            status_layout.setVisibility(View.VISIBLE);
        } else {
            status_layout.setVisibility(View.GONE);
        }

        // Binds the step icons, connector lines and labels by index. The id arrays are field
        // initializers, so they are already filled when onCreate runs even though they are
        // declared further down.
        for (int i = 0; i < 5; i++) {
            order_status_line_imgs[i] = (ImageView) findViewById(order_status_line_imgs_id[i]);
            order_status_imgs[i] = (ImageView) findViewById(order_status_img_ids[i]);
            order_status_txts[i] = (TextView) findViewById(order_status_txts_id[i]);
        }

        over_layout = (LinearLayout) findViewById(R.id.over_layout);
    }

    /**
     * Runs after every successful fetch; it shows the buttons, fills the text from the service,
     * then refreshes the buttons and the attachment strip.
     */
    private void setValue() {
        bottom_layout.setVisibility(View.VISIBLE);
        ServiceVO serviceVO = orderDetailVO.getServiceVO();
        // The publisher is kept as the chat partner in doBottomClick and GradBillTask.
        userVO = orderDetailVO.getPublisher();
        if (serviceVO != null) {
            name_txt.setText(serviceVO.getVertical());
            desciry_txt.setText(serviceVO.getContent());
            region_txt.setText(serviceVO.getCity());
            title_name_txt.setText(serviceVO.getTitle());
            // Only status 0 distinguishes negotiable and free prices. Example: free "0" gives "面议"
            // whatever the quota is; free "1" with quota "0" gives "免费"; free "1" with quota "50"
            // gives "￥50" in orange. Every other status shows "￥" plus the quota.
            if (orderDetailVO.getServicestatus() == 0) {
                if (serviceVO.getFree().equals("0")) {// 如果是面议
                    price_txt.setText("面议");
                } else {// 否则现实正常金额
                    if (serviceVO.getQuata().equals("0")) {
                        price_txt.setText("免费");
                    } else {
                        price_txt.setText("￥" + serviceVO.getQuata());
                        price_txt.setTextColor(getResources().getColor(R.color.orange));
                    }
                }
            } else {
                price_txt.setText("￥" + serviceVO.getQuata());
            }

            // Quick "0" means an immediate request; any other value shows the stored service time.
            if (serviceVO.getQuick().equals("0")) {// 是否立即解决
                time_txt.setText("立即");
            } else {// 否则，显示时间
                time_txt.setText(serviceVO.getServiceTime());
            }
            // The person row becomes clickable only once a detail with a ServiceVO has loaded.
            person_layout.setOnClickListener(this);
            // The lists are assigned only inside the ServiceVO check; setPicLayout and the tile
            // listeners read these fields rather than orderDetailVO.
            picUrls = orderDetailVO.getPicpictureUrls();
            videoUrls = orderDetailVO.getVedioUrls();
            thumbUrls = orderDetailVO.getThumbUrls();
            voiceUrls = orderDetailVO.getVoiceUrls();
            // The publisher sees the receiver under the "接单" label, or "暂无" when there is none;
            // anyone else sees the publisher under "发布".
            if (orderDetailVO.isIsloginUserPublish()) {
                type_name_txt.setText("接单");
                UserVO receiver = orderDetailVO.getReceiver();
                if (receiver != null) {
                    publish_name.setText(receiver.getUsername());
                } else {
                    publish_name.setText("暂无");
                }
            } else {
                type_name_txt.setText("发布");
                publish_name.setText(orderDetailVO.getPublisher().getUsername());
            }
        }
        // Buttons first, then the attachment strip rebuilt from the lists assigned above.
        setBottomTxtAndStatusLayout();
        setPicLayout(orderDetailVO);
    }

    /**
     * Parallel arrays indexed by step 0 to 4; their length must stay 5 to match the loops in
     * initView and resetStatusLayout.
     */
    private int[] order_status_line_imgs_id = new int[]{R.id.order_status_line_img1, R.id.order_status_line_img2, R.id.order_status_line_img3, R.id.order_status_line_img4, R.id.order_status_line_img5};
    private ImageView[] order_status_line_imgs = new ImageView[5];

    private int[] order_status_txts_id = new int[]{R.id.order_status_txt1, R.id.order_status_txt2, R.id.order_status_txt3, R.id.order_status_txt4, R.id.order_status_txt5};
    private TextView[] order_status_txts = new TextView[5];

    private ImageView[] order_status_imgs = new ImageView[5];
    private int[] order_status_img_ids = new int[]{R.id.order_status_img1, R.id.order_status_img2, R.id.order_status_img3, R.id.order_status_img4, R.id.order_status_img5};


    /**
     * Visibility counts pictures, thumbnails and voices. Positions run on across the lists: with 2
     * pictures, 1 thumbnail and 1 voice the tiles get positions 0, 1, 2 and 3. Type codes 0, 1 and
     * 3 select the branch in addUploadPic.
     */
    private void setPicLayout(OrderDetailVO orderDetailVO) {
        if (orderDetailVO != null) {
            if ((picUrls.size() + thumbUrls.size() + voiceUrls.size()) > 0) {
                display_layout.setVisibility(View.VISIBLE);
                file_layout_line.setVisibility(View.VISIBLE);
            } else {
                display_layout.setVisibility(View.GONE);
                file_layout_line.setVisibility(View.GONE);
            }
            // Clearing first keeps a refetch from appending a second copy of every tile.
            display_layout.removeAllViews();
            for (int i = 0; i < picUrls.size(); i++) {
                addUploadPic(0, picUrls.get(i), i);
            }
            for (int i = 0; i < thumbUrls.size(); i++) {
                addUploadPic(1, thumbUrls.get(i), i + picUrls.size());
            }
            for (int i = 0; i < voiceUrls.size(); i++) {
                addUploadPic(3, voiceUrls.get(i), i + picUrls.size() + thumbUrls.size());
            }
        }
    }

    /**
     * Releases any current player, then prepares synchronously on the calling thread and starts
     * playback. An IOException from the source or prepare is only logged, and the new player stays
     * in mPlayer.
     */
    private void startPlaying(String fileName) {
        if (mPlayer != null) {
            stopPlaying();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(fileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            BaseUtil.log("startPlaying", e.toString());
        }
    }

    /**
     * Requires a non-null player; both callers check first.
     */
    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
    }

    @Override
    protected void onDestroy() {
        // Releases the player so playback does not outlive the screen.
        if (mPlayer != null) {
            stopPlaying();
        }
        super.onDestroy();
    }


    /**
     * Builds one 60dp-wide tile with a 6dp left margin, sets it up by fileType and appends it to
     * display_layout. Position is the tile's index across all lists and is used to map a tap back
     * to the right list entry.
     */
    private void addUploadPic(int fileType, final String url, final int position) {
        View uploadView = getLayoutInflater().inflate(R.layout.item_grid_merchant_photo, null);
        final ImageView child_image = (ImageView) uploadView.findViewById(R.id.child_image);
        final ImageView child_play_img = (ImageView) uploadView.findViewById(R.id.child_play_img);
        final TextView progress_txt = (TextView) uploadView.findViewById(R.id.progress_txt);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 60),
                LinearLayout.LayoutParams.MATCH_PARENT);
        param.setMargins(DensityUtil.dp2px(this, 6), 0, 0, 0);
        switch (fileType) {
            // Because pictures come first, position equals the index in picUrls, so the viewer
            // gets the whole picture list and the start index.
            case 0://图片
                child_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(Constant.uploadFileUrlPrefix + url, child_image, BitmapHelp.getDisplayImageOptions(this, false));
                child_play_img.setVisibility(View.GONE);
                child_image.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(ServiceDetailActivity.this, SpaceImageDetailActivity.class);
                        intent.putExtra("images", orderDetailVO.getPicpictureUrls());
                        intent.putExtra("position", position);
                        // The tile's screen location and size go along as extras, and (0, 0)
                        // switches off the default window animation.
                        int[] location = new int[2];
                        child_image.getLocationOnScreen(location);
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", child_image.getWidth());
                        intent.putExtra("height", child_image.getHeight());
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
                break;
            // Video tile: shows the thumbnail; a tap fetches the matching video, caching it under
            // the video folder, then opens the player.
            case 1:// 视频
                child_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                child_image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        HttpUtils http = new HttpUtils();
                        // Shadows the url parameter, which here is the thumbnail. With 2 pictures,
                        // the tile at position 3 reads videoUrls.get(1).
                        String url = videoUrls.get(position - picUrls.size());
                        // Keeps the text after the last "/": "a/b/c.mp4" gives "c.mp4". With no
                        // slash, lastIndexOf is -1 and the whole string is kept.
                        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                        BaseUtil.log("file", fileName);

                        // mkdirs also creates Constant.filePath itself on a first download.
                        File temp = new File(Constant.filePath + "video/");
                        if (!temp.exists()) {
                            temp.mkdirs();
                        }
                        String desPath = Constant.filePath + "video/" + fileName;
                        // The cache key is only the file name, so two videos with the same last
                        // path segment share one cached file.
                        if (!FileUtil.fileIsExists(desPath)) {
                            http.download(Constant.uploadFileUrlPrefix + url, desPath, true, false, new RequestCallBack<File>() {

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    // On success the play icon returns, the percentage hides and
                                    // the player opens on the downloaded file.
                                    child_play_img.setVisibility(View.VISIBLE);
                                    progress_txt.setVisibility(View.INVISIBLE);
                                    Intent intent = new Intent(ServiceDetailActivity.this, VideoPlayActivity.class);
                                    intent.putExtra("video", responseInfo.result.getAbsolutePath());
                                    startActivity(intent);
                                }

                                @Override
                                public void onFailure(HttpException arg0, String arg1) {
                                    child_play_img.setVisibility(View.VISIBLE);
                                    progress_txt.setVisibility(View.INVISIBLE);
                                    BaseUtil.showToast(ServiceDetailActivity.this, "视频下载失败,请重试");
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                    // Skipped while the size is unknown (0) to avoid dividing by
                                    // zero. Example: 512 of 2048 bytes shows "25%".
                                    if (total != 0) {
                                        progress_txt.setText(String.valueOf((int) ((current * 100) / total)) + "%");
                                    }
                                }

                                @Override
                                public void onStart() {
                                    // During the download the play icon gives way to the
                                    // percentage text.
                                    child_play_img.setVisibility(View.INVISIBLE);
                                    progress_txt.setVisibility(View.VISIBLE);
                                    super.onStart();
                                }
                            });
                        } else {
                            // Already cached: plays straight from disk with no network call.
                            BaseUtil.log("video", "已经下载过了");
                            Intent intent = new Intent(ServiceDetailActivity.this, VideoPlayActivity.class);
                            intent.putExtra("video", desPath);
                            startActivity(intent);
                        }
                    }
                });
                // The thumbnail loads from the same prefix as pictures, and the click listener is
                // already attached.
                ImageLoader.getInstance().displayImage(Constant.uploadFileUrlPrefix + url, child_image, BitmapHelp.getDisplayImageOptions(this, false));
                break;
            // Voice tile: a fixed icon with no play overlay; a tap downloads the clip if it is not
            // cached, then plays it through startPlaying.
            case 3:// 语音
                child_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                child_image.setImageResource(R.drawable.icon_yuyin_tianxie);
                child_play_img.setVisibility(View.GONE);
                child_image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        HttpUtils http = new HttpUtils();
                        // Tile positions were offset by thumbUrls.size(), while this index
                        // subtracts videoUrls.size(), so it finds the right clip only while those
                        // two lists have equal length.
                        String voiceUrl = voiceUrls.get(position - picUrls.size() - videoUrls.size());
                        String fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1, voiceUrl.length());
                        BaseUtil.log("file", fileName);

                        File temp = new File(Constant.filePath + "voice/");
                        if (!temp.exists()) {
                            temp.mkdirs();
                        }
                        String desPath = Constant.filePath + "voice/" + fileName;
                        if (!FileUtil.fileIsExists(desPath)) {
                            // The request uses the url passed to addUploadPic, while the cache
                            // file name above comes from voiceUrl.
                            http.download(Constant.uploadFileUrlPrefix + url, desPath, true, false, new RequestCallBack<File>() {

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    progress_txt.setVisibility(View.INVISIBLE);
                                    // Playback starts as soon as the file lands; a later tap finds
                                    // it cached.
                                    startPlaying(responseInfo.result.getAbsolutePath());
                                }

                                @Override
                                public void onFailure(HttpException arg0, String arg1) {
                                    progress_txt.setVisibility(View.INVISIBLE);
                                    BaseUtil.showToast(ServiceDetailActivity.this, "音频下载失败,请重试");
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                    if (total != 0) {
                                        progress_txt.setText(String.valueOf((int) ((current * 100) / total)) + "%");
                                    }
                                }

                                @Override
                                public void onStart() {
                                    progress_txt.setVisibility(View.VISIBLE);
                                    super.onStart();
                                }
                            });
                        } else {
                            startPlaying(desPath);
                        }
                    }
                });
                break;
            default:
                break;
        }

        // Tiles are appended in call order, so the on-screen order matches the position numbering.
        display_layout.addView(uploadView, param);
    }

    /**
     * Turns all five steps off, so a refresh that moves to an earlier stage leaves no stale lit
     * steps.
     */
    private void resetStatusLayout() {
        for (int i = 0; i < order_status_img_ids.length; i++) {
            order_status_imgs[i].setImageResource(R.drawable.icon_service_no);
            order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_off));

        }
    }


    /**
     * 根据订单状态，设置底部按钮和进度条的状态
     */
    private void setBottomTxtAndStatusLayout() {
        // Resets every button and end panel to the default first. A refresh then starts clean, and
        // the switches below only hide or relabel.
        bottom_txt1.setVisibility(View.VISIBLE);
        bottom_txt2.setVisibility(View.VISIBLE);
        bottom_txt3.setVisibility(View.VISIBLE);
        end_layout.setVisibility(View.GONE);
        end_line.setVisibility(View.GONE);
        over_layout.setVisibility(View.GONE);
        if (isShowStatus) {
            resetStatusLayout();
        }
        if (orderDetailVO != null) {
            // Three roles: the publisher, the receiver, and everyone else. Any status with no case
            // keeps the defaults set above and the labels from the previous pass.
            if (orderDetailVO.isIsloginUserPublish()) {
                switch (orderDetailVO.getServicestatus()) {
                    case 0:
                        bottom_txt1.setText("中止");
                        bottom_txt2.setText("再推送");
                        bottom_txt3.setText("抢单人员");
                        // Runs in the background and may later relabel the third button as
                        // "抢单人员(n)"; doBottomClick matches it with contains, so the count suffix
                        // does not break the click.
                        new GetGradUserListTask().execute(questId);
                        if (isShowStatus) {
                            // N lit steps cover indexes 0 to N-1. Across the cases: status 0
                            // lights 1, status 2 lights 2, status 4 lights 3 plus the ended
                            // marker, status 3 lights 4, and status 5 lights all 5.
                            int status = 1;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }
                        break;
                    case 2:
                        // While a cancellation is pending the publisher sees the cancel reason and
                        // no buttons; otherwise they can stop or complete the service.
                        if (orderDetailVO.isCanceling()) {
                            end_layout.setVisibility(View.VISIBLE);
                            end_txt.setText(orderDetailVO.getCancelContent());
                            bottom_txt1.setVisibility(View.GONE);
                            bottom_txt3.setVisibility(View.GONE);
                        } else {
                            bottom_txt1.setText("中止");
                            bottom_txt3.setText("完成");
                        }

                        bottom_txt2.setVisibility(View.GONE);

                        if (isShowStatus) {
                            int status = 2;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }

                        break;
                    case 3:
                        bottom_txt1.setVisibility(View.GONE);
                        bottom_txt2.setVisibility(View.GONE);
                        // A publisher who has already rated gets no button; otherwise "评价对方",
                        // which doBottomClick catches through contains("评价").
                        if (orderDetailVO.isRequestorAppraise()) {
                            bottom_txt3.setVisibility(View.GONE);
                        } else {
                            bottom_txt3.setText("评价对方");
                        }

                        if (isShowStatus) {
                            int status = 4;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }
                        break;
                    case 4:
                        // Status 4 shows the cancel reason with its divider, removes all buttons
                        // and, when the bar is shown, the ended marker.
                        end_layout.setVisibility(View.VISIBLE);
                        end_txt.setText(orderDetailVO.getCancelContent());
                        end_line.setVisibility(View.VISIBLE);
                        bottom_txt1.setVisibility(View.GONE);
                        bottom_txt2.setVisibility(View.GONE);
                        bottom_txt3.setVisibility(View.GONE);
                        if (isShowStatus) {
                            over_layout.setVisibility(View.VISIBLE);
                            int status = 3;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }
                        break;
                    case 5:
                        bottom_txt1.setVisibility(View.GONE);
                        bottom_txt2.setVisibility(View.GONE);
                        bottom_txt3.setVisibility(View.GONE);
                        if (isShowStatus) {
                            int status = 5;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }
                        break;
                }
            } else if (orderDetailVO.isIsloginUserReceived()) {
                switch (orderDetailVO.getServicestatus()) {
                    case 0:
                        // A receiver who has already grabbed continues to the chat; otherwise the
                        // only offer is to grab.
                        if (orderDetailVO.isGrad()) {
                            bottom_txt1.setText("继续服务");
                        } else {
                            bottom_txt1.setText("抢单");
                        }
                        bottom_txt2.setVisibility(View.GONE);
                        bottom_txt3.setVisibility(View.GONE);
                        if (isShowStatus) {
                            int status = 1;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }
                        break;
                    case 1:
                        // "锁定" matches no branch in doBottomClick, so tapping it does nothing; no
                        // steps are lit for this status.
                        bottom_txt1.setText("锁定");
                        bottom_txt2.setVisibility(View.GONE);
                        bottom_txt3.setVisibility(View.GONE);
                        break;
                    case 2:
                        // The receiver confirms a pending cancellation through
                        // CancelConfirmQuestTask; the reason is shown above the buttons.
                        if (orderDetailVO.isCanceling()) {
                            bottom_txt1.setText("确认服务终止");

                            end_layout.setVisibility(View.VISIBLE);
                            end_txt.setText(orderDetailVO.getCancelContent());
                            end_line.setVisibility(View.VISIBLE);
                        } else {
                            bottom_txt1.setText("继续服务");
                        }
                        bottom_txt2.setVisibility(View.GONE);
                        bottom_txt3.setVisibility(View.GONE);
                        if (isShowStatus) {
                            int status = 2;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }

                        break;
                    case 3:
                        bottom_txt1.setVisibility(View.GONE);
                        bottom_txt2.setVisibility(View.GONE);
                        if (orderDetailVO.isReceivorAppraise()) {
                            bottom_txt3.setVisibility(View.GONE);
                        } else {
                            bottom_txt3.setVisibility(View.GONE);
                        }
                        if (isShowStatus) {
                            int status = 4;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }
                        break;
                    case 4:
                        end_layout.setVisibility(View.VISIBLE);
                        end_txt.setText(orderDetailVO.getCancelContent());
                        end_line.setVisibility(View.VISIBLE);
                        bottom_txt1.setVisibility(View.GONE);
                        bottom_txt2.setVisibility(View.GONE);
                        bottom_txt3.setVisibility(View.GONE);
                        if (isShowStatus) {
                            over_layout.setVisibility(View.VISIBLE);
                            int status = 3;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }
                        break;
                    case 5:
                        bottom_txt1.setVisibility(View.GONE);
                        bottom_txt2.setVisibility(View.GONE);
                        bottom_txt3.setVisibility(View.GONE);
                        if (isShowStatus) {
                            int status = 5;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }
                        break;
                }
            } else {// 游客
                // A viewer who neither published nor received can act only on an open request
                // (status 0); any other status hides all three buttons.
                switch (orderDetailVO.getServicestatus()) {
                    case 0:
                        if (orderDetailVO.isGrad()) {
                            bottom_txt1.setText("继续服务");
                        } else {
                            bottom_txt1.setText("抢单");
                        }
                        bottom_txt2.setVisibility(View.GONE);
                        bottom_txt3.setVisibility(View.GONE);
                        if (isShowStatus) {
                            int status = 1;
                            for (int i = 0; i < status; i++) {
                                order_status_imgs[i].setImageResource(R.drawable.icon_service_ok);
                                order_status_line_imgs[i].setBackgroundColor(getResources().getColor(R.color.service_status_on));
                            }
                        }
                        break;
                    default:
                        bottom_txt1.setVisibility(View.GONE);
                        bottom_txt2.setVisibility(View.GONE);
                        bottom_txt3.setVisibility(View.GONE);
                        break;
                }
            }
        }

    }

    @Override
    protected void onResume() {
        // GradBillTask sets this flag before opening the chat, so returning here triggers one
        // refetch, and the flag is cleared to stop repeats.
        if (BaseApplication.getInstance().needFreshServiceDetail) {
            getDetailQuest();
            BaseApplication.getInstance().needFreshServiceDetail = false;
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of login or adding a skill leaves the grab
        // abandoned.
        if (resultCode == RESULT_OK) {
            // After a skill is added the dialog asks about another one. The first button goes on
            // to grab; the second reopens AddSkillActivity with the same request code, so the loop
            // can repeat.
            if (requestCode == Constant.REQUEST_ADD_SKILL) {
                final MaterialDialog dialog = new MaterialDialog(ServiceDetailActivity.this);
                dialog.content("添加服务项成功，是否还要再添加一项?").btnText("取消", "确定")
                        .btnNum(2).show();
                dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        doGradBill();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        startActivityForResult(new Intent(ServiceDetailActivity.this, AddSkillActivity.class), Constant.REQUEST_ADD_SKILL);
                    }
                });
            }
            // After a successful login the grab is retried, and doGradBill runs its checks again.
            if (requestCode == Constant.REQUEST_LOGIN_CODE) {
                doGradBill();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the other party's profile: the publisher sees the receiver, everyone else sees
            // the publisher.
            case R.id.person_layout:
                Intent intent = new Intent(this, PersonDetailActivity.class);

                if (orderDetailVO.isIsloginUserPublish()) {
                    intent.putExtra("user", orderDetailVO.getReceiver());
                    // With no receiver yet, break leaves the switch before startActivity, so
                    // nothing opens.
                    if (orderDetailVO.getReceiver() == null) {
                        break;
                    }
                } else {
                    intent.putExtra("user", orderDetailVO.getPublisher());
                }

                intent.putExtra("questId", questId);
                intent.putExtra("isloginUserPublish", orderDetailVO.isIsloginUserPublish());
                startActivity(intent);
                break;
            case R.id.bottom_txt1:
                doBottomClick(bottom_txt1);
                break;
            case R.id.bottom_txt2:
                doBottomClick(bottom_txt2);
                break;
            case R.id.bottom_txt3:
                doBottomClick(bottom_txt3);
                break;
            default:
                break;
        }
    }

    /**
     * Checks before grabbing: with no user it sends them to log in; with no service items it sends
     * them to add one. Both return through onActivityResult, which calls back here.
     */
    private void doGradBill() {
        if (BaseApplication.getInstance().currentUser == null) {
            BaseUtil.showToast(this, "登入后,才能抢单");
            startActivityForResult(new Intent(this, LoginActivity.class), Constant.REQUEST_LOGIN_CODE);
        } else if (BaseApplication.getInstance().currentUser.getSpacialtys().size() == 0) {
            BaseUtil.showToast(this, "你还未添加过服务项目,请先添加一个服务项目");
            startActivityForResult(new Intent(this, AddSkillActivity.class), Constant.REQUEST_ADD_SKILL);
        } else {
            new GradBillTask().execute(questId);
        }
    }

    /**
     * Dispatches on the label and checks in order. "抢单" is compared with equals, so "抢单人员(3)"
     * skips that branch and reaches contains("抢单人员"); contains("评价") catches "评价对方".
     */
    private void doBottomClick(TextView tv) {
        String txt = tv.getText().toString();
        if (txt.equals("抢单")) {
            doGradBill();
        } else if (txt.equals("中止")) {
            Intent cancelIntent = new Intent(this, CancelServiceActivity.class);
            cancelIntent.putExtra("questId", questId);
            startActivity(cancelIntent);
        } else if (txt.equals("再推送")) {
            new PushMsgByUserTask().execute(questId);
        } else if (txt.equals("完成")) {
            // Completing needs a receiver; its id goes as the second task parameter after questId.
            new CompleteQuestTask().execute(questId, orderDetailVO.getReceiver().getId());
        } else if (txt.contains("评价")) {
            Intent intent = new Intent(this, ServiceCommentActivity.class);
            intent.putExtra("questId", questId);
            // The one rated is the other side: the receiver when the publisher rates.
            intent.putExtra("user", orderDetailVO.isIsloginUserPublish() ? orderDetailVO.getReceiver() : userVO);
            startActivity(intent);
        } else if (txt.equals("确认服务终止")) {
            new CancelConfirmQuestTask().execute(questId);
        } else if (txt.contains("抢单人员")) {
            Intent intent = new Intent(this, ReceivingOrderActivity.class);
            intent.putExtra("questId", questId);
            startActivity(intent);
        } else if (txt.equals("继续服务")) {
            // The chat partner is userVO, the publisher set in setValue.
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("questId", questId);
            intent.putExtra("user", userVO);
            intent.putExtra("userId", userVO.getEasemobId());
            startActivity(intent);
            //进入聊天页面
        }
    }

    /**
     * Fetches the request detail. The progress dialog's cancel only closes it: the task keeps
     * running and onPostExecute still applies the result.
     */
    public class GetDetailQuestTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {

        private ProgressHUD mProgressHUD;

        @Override
        protected ResultDataVO doInBackground(String... params) {
            // The params array is the questId passed to execute.
            return new GetQuestDetailService().getResult(params);
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(ServiceDetailActivity.this, "刷新中..", false, true, this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultDataVO result) {
            mProgressHUD.cancel();
            if (result.isSuccess()) {
                // The new detail replaces the old one before setValue redraws everything from it.
                orderDetailVO = (OrderDetailVO) result.getReturnData();
                setValue();
            } else {
                BaseUtil.showToast(ServiceDetailActivity.this, result.getMessage());
                // The server message also goes to notLogin, inherited from BaseActivity.
                notLogin(result.getMessage());
            }
            super.onPostExecute(result);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.cancel();
        }
    }

    /**
     * Confirms a pending cancellation and refetches on success, so the buttons and progress bar
     * show the new status.
     */
    public class CancelConfirmQuestTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {

        private ProgressHUD mProgressHUD;

        @Override
        protected ResultDataVO doInBackground(String... params) {
            return new CanselConfirmRequestService().getResult(params);
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(ServiceDetailActivity.this, "处理中..", false, true, this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultDataVO result) {
            mProgressHUD.cancel();
            if (result.isSuccess()) {
                BaseUtil.showToast(ServiceDetailActivity.this, "确认终止服务成功");
                getDetailQuest();
            } else {
                BaseUtil.showToast(ServiceDetailActivity.this, result.getMessage());
                notLogin(result.getMessage());
            }
            super.onPostExecute(result);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.cancel();
        }
    }

    /**
     * Marks the service complete with the questId and receiver id, then refetches on success.
     */
    public class CompleteQuestTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {

        private ProgressHUD mProgressHUD;

        @Override
        protected ResultDataVO doInBackground(String... params) {
            return new CompleteRequestService().getResult(params);
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(ServiceDetailActivity.this, "处理中..", false, true, this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultDataVO result) {
            mProgressHUD.cancel();
            if (result.isSuccess()) {
                BaseUtil.showToast(ServiceDetailActivity.this, "完成服务成功");
                getDetailQuest();
            } else {
                BaseUtil.showToast(ServiceDetailActivity.this, result.getMessage());
                notLogin(result.getMessage());
            }
            super.onPostExecute(result);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.cancel();
        }
    }

    /**
     * Pushes the request again; on success it opens the pushing screen with the request's city.
     */
    public class PushMsgByUserTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {

        private ProgressHUD mProgressHUD;

        @Override
        protected ResultDataVO doInBackground(String... params) {
            return new PushMsgByUsertService().getResult(params);
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(ServiceDetailActivity.this, "处理中..", false, true, this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultDataVO result) {
            mProgressHUD.cancel();
            if (result.isSuccess()) {
                Intent intent = new Intent(ServiceDetailActivity.this, PushingServiceActivity.class);
                intent.putExtra("questId", questId);
                intent.putExtra("city", orderDetailVO.getServiceVO().getCity());
                startActivity(intent);
            } else {
                BaseUtil.showToast(ServiceDetailActivity.this, result.getMessage());
                notLogin(result.getMessage());
            }
            super.onPostExecute(result);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.cancel();
        }
    }

    /**
     * Counts the users who grabbed the request, with no progress dialog. On failure, or with zero
     * users, the label stays "抢单人员".
     */
    public class GetGradUserListTask extends AsyncTask<String, Integer, ResultDataVO> {

        @Override
        protected ResultDataVO doInBackground(String... params) {
            return new GetGradBillSuccessUsersService().getResult(params);
        }

        @Override
        protected void onPostExecute(ResultDataVO result) {
            if (result.isSuccess()) {
                ArrayList<UserVO> vos = (ArrayList<UserVO>) result.getReturnData();
                if (vos.size() > 0) {
                    bottom_txt3.setText("抢单人员(" + vos.size() + ")");
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Grabs the request. On success it opens the chat with the publisher, provided they have a
     * chat id, and sets the refresh flag so onResume refetches when the user comes back.
     */
    public class GradBillTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {

        private ProgressHUD mProgressHUD;

        @Override
        protected ResultDataVO doInBackground(String... params) {
            return new GradBillService().getResult(params);
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(ServiceDetailActivity.this, "加载中", false, true, this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultDataVO result) {
            mProgressHUD.cancel();
            if (result.isSuccess()) {
                // With an empty chat id no chat opens and the refresh flag stays unset.
                if (!TextUtils.isEmpty(userVO.getEasemobId())) {
                    BaseUtil.showToast(ServiceDetailActivity.this, "抢单成功，开始交谈吧");
                    Intent intent = new Intent(ServiceDetailActivity.this, ChatActivity.class);
                    intent.putExtra("questId", questId);
                    intent.putExtra("userId", userVO.getEasemobId());
                    intent.putExtra("user", userVO);
                    intent.putExtra("isNewGradBill", true);
                    startActivity(intent);
                    BaseApplication.getInstance().needFreshServiceDetail = true;
                } else {
                    BaseUtil.showToast(ServiceDetailActivity.this, "请联系管理员，此账号没有环信ID");
                }
            } else {
                BaseUtil.showToast(ServiceDetailActivity.this, result.getMessage());
                notLogin(result.getMessage());
            }
            super.onPostExecute(result);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.cancel();
        }
    }
}
