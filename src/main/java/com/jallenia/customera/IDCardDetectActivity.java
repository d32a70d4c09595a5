/*
 * Drives a camera screen that checks live preview frames of an ID card until one passes the
 * quality assessment. It then returns the cropped card image, plus the cropped portrait when the
 * front side was detected, as byte arrays in the result intent. Once the preview surface is ready,
 * the camera callback offers frames into a one-slot queue, and a worker thread takes each frame,
 * rotates it, assesses it inside the crop rectangle taken from the guide view, and posts the
 * outcome back to the UI thread. Failed results drive throttled tip messages and pulsing hint
 * animations. A pass and every exit route go through finishDetection, which stops the worker,
 * releases the assessment and finishes the activity.
 */
package com.jallenia.customera;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.megvii.idcardquality.IDCardQualityAssessment;
import com.megvii.idcardquality.IDCardQualityResult;
import com.megvii.idcardquality.bean.IDCardAttr;
import com.jallenia.customera.utils.CommonUtils;
import com.jallenia.customera.utils.ICamera;
import com.jallenia.customera.utils.ModelUtil;
import com.jallenia.customera.utils.RotaterUtil;
import com.jallenia.customera.utils.StatusBarCompat;
import com.jallenia.customera.widget.IDCardGuide;
import com.jallenia.customera.widget.IDCardGuideH;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 身份证检测页面
 * 拍摄照片支持横竖屏切换
 */
public class IDCardDetectActivity extends AppCompatActivity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener,
        View.OnClickListener {

    private static final String TAG = "IDCardDetectActivity";

    /**预处理类*/
    private IDCardQualityAssessment qualityAssessment = null;

    /**
     * true ：识别正面
     * false：识别反面
     */
    private boolean isFrontSide;

    /**
     * true ：当前为竖向拍身份证
     * false：当前为横向拍身份证
     */
    private boolean isVertical;

    private TextureView previewTextureView;
    private RelativeLayout tipsLayout;
    private RelativeLayout titleBarLayout;
    /**
     * Views with an H suffix belong to the landscape layout and their unsuffixed twins to the
     * portrait one; initView shows one set and hides the other.
     */
    private RelativeLayout goBackLayout;
    private RelativeLayout goBackLayoutH;
    private RelativeLayout titleBarLayoutH;
    private TextView tipsText;
    private TextView tipsTextH;
    private RelativeLayout rootLayout;
    private ImageView centerImage;
    private ImageView bottomLogoH;
    private IDCardGuide guideView;
    private IDCardGuideH guideViewH;
    private TextView tipTextView;

    /**
     * Set once the camera is open and cleared when the surface is destroyed; startPreview does
     * nothing while it is false.
     */
    private boolean previewing = false;
    /**
     * Moment detection started; handleQualityResult stays silent for the first 5000 ms after it.
     */
    private long startTime;

    /**相机操作类*/
    private ICamera camera;
    /**相机的宽度*/
    private int previewWidth;
    /**相机的高度*/
    private int previewHeight;

    /**
     * Worker that assesses frames off the UI thread; created when the surface becomes available,
     * then joined and cleared by finishDetection.
     */
    private QualityThread qualityThread = null;
    /**每一帧的数据*/
    private BlockingQueue<byte[]> frameQueue;
    /**是否正在识别*/
    private boolean detecting = false;
    /**裁图上次成功的宽带比*/
    private int scaleNormal = 1;
    /**裁图上次成功的宽带比*/
    private int scaleAlt = 2;
    /**裁图当前的宽带比*/
    private int scaleMode = scaleNormal;
    /**按照scaleMode计算出来的框的坐标+尺寸*/
    private Rect detectRect;
    /**旋转后用于分析的图片数据*/
    private byte[] previewBytes = null;
    /**身份证正反面*/
    private IDCardAttr.IDCardSide cardSide;
    /**为true时暂停不结束检测*/
    private boolean keepAlive = false;
    /**身份证质量检测结果*/
    private IDCardQualityResult qualityResult;
    /**返回的身份证的bitmap*/
    private Bitmap idCardBitmap = null;
    /**返回的人头像bitmap*/
    private Bitmap portraitBitmap = null;
    /**
     * Time of the last toast shown or hidden by handleQualityResult; results arriving within 500
     * ms of it are dropped.
     */
    private long lastToastTime = 0;
    private ImageView breathView;
    private ImageView sideHintView;
    /**
     * stableStart marks when the current run of identical result types began and stableElapsed
     * holds the latest time in that run, so their difference is how long one result has persisted.
     */
    private long stableElapsed = 0;
    private long stableStart = 0;
    private boolean firstFrame = true;
    /**
     * True while the hint animations may be started again; cleared after they start so that one
     * long stable run triggers them only once.
     */
    private boolean needsReset = true;
    /**
     * Set by handleQualityResult for each frame that gets past its throttles: true when the type
     * matches lastResultType.
     */
    private boolean toastPersistent = true;
    /**
     * Overlay icons pulsed when the library reports NEEDFRONT or NEEDBACK for long enough.
     */
    private ImageView peopleLightIcon;
    private ImageView chinaLightIcon;

    /**
     * Result type of the previous analysed frame, reset to the unknown failure type when detection
     * starts so the first real result counts as a change.
     */
    private IDCardQualityResult.IDCardResultType lastResultType;

    /**中间覆盖的动画的rect*/
    private RectF guideRectF;

    /**
     * Each animator is set by its start method and cancelled and cleared by the stop methods,
     * which tolerate a null field.
     */
    private ObjectAnimator peopleLightAnimator;
    private ObjectAnimator chinaLightAnimator;
    private ObjectAnimator blinkAnimator;
    private ObjectAnimator breathAnimator;
    ObjectAnimator authToastAnimator;
    /**
     * The toast's visibility is the only state isToastShowing reads, so showing, hiding and the
     * toast's lifetime all go through this view.
     */
    private RelativeLayout toastLayout;
    private TextView toastText;
    private ImageView authToastTip;
    /**
     * Shown only when a frame passes; computeDetectRect centres it on the guide area.
     */
    private ImageView tickIcon;

    /**
     * Extras must be read first because the theme and full-screen mode chosen from isVertical have
     * to be applied before setContentView inflates the layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        if (!isVertical){
            setTheme(R.style.idcard_cn_FullScreenTheme);
            CommonUtils.setFullScreen(this);
        }else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.idcard_cn_title_bar_bg_color));
        }

        setContentView(R.layout.activity_detect_idcard);
        initView();

    }

    /**
     * 读取数据信息
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no extras, Bundle.EMPTY makes both flags fall back to their defaults of front side
        // and portrait; if the intent itself is null, both keep the Java default of false.
        if (intent != null){
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : Bundle.EMPTY;
            // true requests the front side and false the back side; the value fixes cardSide for
            // the whole session.
            isFrontSide = bundle.getBoolean("cartType", true);
            isVertical = bundle.getBoolean("isVertical", true);
        }
    }

    /**
     * 初始化界面（index条件加载了横向界面和竖向界面）
     */
    private void initView() {
        rootLayout = findViewById(R.id.rl_idcard_cn_root_view);
        goBackLayout = findViewById(R.id.rl_megvii_idcard_cn_goback);
        goBackLayoutH = findViewById(R.id.rl_megvii_idcard_cn_goback_h);
        centerImage = findViewById(R.id.iv_idcard_cn_image);

        previewTextureView = findViewById(R.id.idcardscan_cn_layout_surface);
        bottomLogoH = findViewById(R.id.iv_idcard_cn_bottom_logo_h);
        tipsLayout = findViewById(R.id.rl_megvii_idcard_cn_tips);
        titleBarLayout = findViewById(R.id.in_idcard_cn_title_bar);
        titleBarLayoutH = findViewById(R.id.rl_megvii_idcard_cn_title_bar_h);
        tipsText = findViewById(R.id.tv_megvii_idcard_cn_tips);
        tipsTextH = findViewById(R.id.tv_megvii_idcard_cn_tips_h);

        peopleLightIcon = findViewById(R.id.iv_people_light_icon);
        chinaLightIcon = findViewById(R.id.iv_china_light_icon);
        breathView = findViewById(R.id.ib_animal_breath_view);
        sideHintView = findViewById(R.id.ib_animal_one_view);

        toastText = findViewById(R.id.toast_tv);
        authToastTip = findViewById(R.id.iv_auth_toast_tip);
        toastLayout = findViewById(R.id.layout_toast);
        tipTextView = findViewById(R.id.tv_tip_text);
        tickIcon = findViewById(R.id.iv_icon_tick_all);

        guideView = findViewById(R.id.idcardscan_cn_layout_guide);
        guideViewH = findViewById(R.id.idcardscan_cn_layout_guide_h);

        // Taps on either guide view or on the preview trigger autofocus in onClick.
        guideView.setOnClickListener(this);
        guideViewH.setOnClickListener(this);

        goBackLayout.setOnClickListener(this);
        goBackLayoutH.setOnClickListener(this);

        previewTextureView.setOnClickListener(this);
        // Registered, but onClick has no branch for this id, so taps on the background do nothing.
        rootLayout.setOnClickListener(this);

        // Camera setup waits for the surface: onSurfaceTextureAvailable opens the camera and
        // starts the worker.
        previewTextureView.setSurfaceTextureListener(this);

        breathView.setBackgroundResource(R.mipmap.bg_sfz_light);

        sideHintView.setVisibility(View.VISIBLE);
        tipTextView.setText(getResources().getString(R.string.tip_rect_first_tip));

        // cardSide is passed to every getQuality call, so the library judges frames against the
        // side chosen here.
        if (isFrontSide) {
            cardSide = IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT;

            sideHintView.setBackgroundResource(R.mipmap.bg_people_icon);

            if (isVertical){
                tipsText.setText(getResources().getString(R.string.idcard_cn_tips_face));
            }else {
                tipsTextH.setText(getResources().getString(R.string.idcard_cn_tips_face));
            }
        } else {
            cardSide = IDCardAttr.IDCardSide.IDCARD_SIDE_BACK;

            sideHintView.setBackgroundResource(R.mipmap.bg_china_icon);

            if (isVertical){
                tipsText.setText(getResources().getString(R.string.idcard_cn_tips_emblem));
            }else {
                tipsTextH.setText(getResources().getString(R.string.idcard_cn_tips_emblem));
            }
        }

        // Only one view of each portrait/landscape pair stays visible, and the visible guide view
        // also receives the card side.
        if (isVertical) {
            rootLayout.setBackgroundColor(Color.WHITE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            guideView.setVisibility(View.VISIBLE);
            guideViewH.setVisibility(View.GONE);
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarLayoutH.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.VISIBLE);
            guideView.setCardSide(cardSide);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rootLayout.setBackgroundColor(Color.BLACK);
            bottomLogoH.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            guideView.setVisibility(View.GONE);
            guideViewH.setVisibility(View.VISIBLE);
            titleBarLayout.setVisibility(View.GONE);
            titleBarLayoutH.setVisibility(View.VISIBLE);
            tipsLayout.setVisibility(View.GONE);
            guideViewH.setCardSide(cardSide);
        }

        // Without camera permission on API 23 and above the screen closes before initCamera runs,
        // so frameQueue and qualityAssessment are still null; finishDetection checks both for
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                finishDetection();
                return;
            }
        }

        initCamera();
    }

    /**
     * 初始化相机参数和裁图参数
     */
    private void initCamera() {
        camera = new ICamera(isVertical);
        // The queue holds at most one frame, so while the worker is busy, onPreviewFrame's offer
        // discards newer frames instead of queueing them.
        frameQueue = new LinkedBlockingDeque<>(1);
        // Shadow and highlight are not ignored here, which matches the HAVESHADOW and
        // HAVEHIGHLIGHT messages handled in handleQualityResult.
        qualityAssessment = new IDCardQualityAssessment.Builder()
                .setIsIgnoreShadow(false)
                .setIsIgnoreHighlight(false)
                .build();
        // The model is read from a raw resource; if init reports failure the screen finishes
        // immediately.
        boolean init = qualityAssessment.init(this, ModelUtil.readRawResource(this, R.raw.meg_idcard));
        if (!init) {
            finishDetection();
        }
    }

    /**
     * 预览的摄像预处理
     * @param data              textureView预览回调
     * @param camera            textureView预览回调
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs on the camera callback; frames are forwarded only once detecting is true, and offer
        // never blocks, returning false and dropping the frame when the single slot is full.
        if (detecting) {
            frameQueue.offer(data);
        }
    }

    /**
     * 开始TextureView预览回调
     */
    private void startPreview() {
        // Prevents starting before onSurfaceTextureAvailable has opened the camera, or after the
        // surface was destroyed.
        if (!previewing) {
            return;
        }

        camera.startPreview(previewTextureView.getSurfaceTexture());
    }

    /**
     * 计算图片剪裁的坐标
     * 此方法需要再view创建的时候进行调用
     */
    private void computeDetectRect() {
        // Frames are rotated before analysis, so in portrait the rotated frame's width and height
        // are the camera's swapped, and the rectangle has to be scaled in that rotated space.
        int width = camera.cameraWidth;
        int height = camera.cameraHeight;
        if (isVertical) {
            width = camera.cameraHeight;
            height = camera.cameraWidth;
        }

        // The rectangle's edges are multiplied by frame size below, so they are fractions of the
        // frame that become pixel coordinates for getQuality.
        RectF rect = null;
        if (isVertical) {
            rect = guideView.getRatioRect(scaleMode);
        } else {
            rect = guideViewH.getRatioRect(scaleMode);
        }

        detectRect = new Rect();
        detectRect.left = (int) (rect.left * width);
        detectRect.top = (int) (rect.top * height);
        detectRect.right = (int) (rect.right * width);
        detectRect.bottom = (int) (rect.bottom * height);

        // Edges are snapped inward to even values, left and top up and right and bottom down,
        // which keeps the crop on the 2x2 chroma blocks of NV21 data. For example, in a 720x1280
        // frame a top of 0.253 gives 323, which becomes 324, and a bottom of 0.747 gives 956,
        // which stays.
        if (!isEven(detectRect.left)) {
            detectRect.left += 1;
        }
        if (!isEven(detectRect.top)) {
            detectRect.top += 1;
        }
        if (!isEven(detectRect.right)) {
            detectRect.right -= 1;
        }
        if (!isEven(detectRect.bottom)) {
            detectRect.bottom -= 1;
        }

        // guideRectF is in view pixels, unlike the ratio rectangle, and is used to place the
        // overlay views over the drawn guide.
        if (isVertical) {
            guideRectF = guideView.getGuideRect(scaleMode);
        } else {
            guideRectF = guideViewH.getGuideRect(scaleMode);
        }

        int guideRectWidth = (int) (guideRectF.right - guideRectF.left);
        int guideRectHeight = (int) (guideRectF.bottom - guideRectF.top);
        // One params object is shared by the breath, side hint and both light icons, so all four
        // cover the same area: the guide enlarged by offset, starting offset/2 above it. For
        // instance, a 600x380 guide at top 200 with offset 20 gives 620x400 at top 190.
        RelativeLayout.LayoutParams breathViewLayoutParams = new RelativeLayout.LayoutParams(sideHintView.getLayoutParams());

        int offset = (int) getResources().getDimension(R.dimen.idcard_checktrue_rect_big_offset);
        breathViewLayoutParams.width = guideRectWidth + offset;
        breathViewLayoutParams.height = guideRectHeight + offset;
        breathViewLayoutParams.topMargin = (int) (guideRectF.top) - offset / 2;
        breathViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        breathView.setLayoutParams(breathViewLayoutParams);
        sideHintView.setLayoutParams(breathViewLayoutParams);
        chinaLightIcon.setLayoutParams(breathViewLayoutParams);
        peopleLightIcon.setLayoutParams(breathViewLayoutParams);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(tipTextView.getLayoutParams());
        textParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        textParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // The tip text sits below the guide with a gap of twice the offset.
        textParams.topMargin = (int) (guideRectF.bottom) + offset * 2;
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipTextView.setLayoutParams(textParams);

        RelativeLayout.LayoutParams toastParams = new RelativeLayout.LayoutParams(toastLayout.getLayoutParams());
        toastParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        toastParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // The toast and the tick are centred vertically on the overlay area, each raised by its
        // own dimension value.
        toastParams.topMargin = breathViewLayoutParams.topMargin + breathViewLayoutParams.height / 2 -
                (int) (getResources().getDimension(R.dimen.checktrue_toast_text_padding_height));
        toastParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        toastLayout.setLayoutParams(toastParams);

        RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(tickIcon.getLayoutParams());
        tickParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tickParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tickParams.topMargin = breathViewLayoutParams.topMargin + breathViewLayoutParams.height / 2 -
                (int) (getResources().getDimension(R.dimen.checktrue_bg_tick_bg_height));
        tickParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tickIcon.setLayoutParams(tickParams);
    }

    /**
     * Order matters here: layout uses the opened camera's size, the callback is attached after
     * preview starts, and detecting is set only after lastResultType and startTime are ready for
     * handleQualityResult.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (camera.openCamera(this) == null) {
            finishDetection();
            return;
        }

        applyPreviewLayout();
        previewing = true;
        startPreview();

        camera.setPreviewCallback(this);
        lastResultType = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_UNKNOWN;
        startTime = System.currentTimeMillis();
        detecting = true;

        // Deferred with post so it runs after this callback returns, once the guide view has been
        // given its new layout params.
        previewTextureView.post(this::computeDetectRect);

        // A Thread can be started only once, so it is created when missing and started only if not
        // yet alive.
        if (qualityThread == null) {
            qualityThread = new QualityThread();
        }

        if (qualityThread != null && !qualityThread.isAlive()) {
            qualityThread.start();
        }

        // blinkView is called for the breath view first, so breathAnimator keeps that animation
        // while blinkAnimator ends up holding the tip text's.
        blinkView(breathView);
        blinkView(tipTextView);


    }

    /**
     * 设置预览的宽带和高度，同时加载相应的布局先关配置
     */
    private void applyPreviewLayout() {
        // The same params object goes to the guide view and the preview so both get the same size
        // and position; in landscape it is also centred horizontally.
        RelativeLayout.LayoutParams layoutParams = camera.getLayoutParam(this);
        if (isVertical) {
            guideView.setLayoutParams(layoutParams);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            guideViewH.setLayoutParams(layoutParams);
        }

        previewTextureView.setLayoutParams(layoutParams);
        // In landscape the title bar gets a copy with wrap-content height, because changing the
        // shared object would also resize the preview and the guide.
        if (!isVertical) {
            layoutParams = new RelativeLayout.LayoutParams(layoutParams);
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleBarLayoutH.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends detection and finishes the activity unless keepAlive is set.
        if (!keepAlive) {
            finishDetection();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The camera is closed before the surface goes away, and previewing is cleared so that
        // startPreview does nothing until the surface returns.
        camera.closeCamera();
        previewing = false;
        return false;
    }

    /**
     * 检测通过，返回裁剪得到的身份证图片
     */
    private void onQualityPassed() {

        // The UI switches from guidance to success: the toast and the guide line stop, and the
        // tick replaces the breathing frame.
        hideToast();

        stopDrawingLine();
        breathView.setVisibility(View.GONE);
        // 画√
        tickIcon.setVisibility(View.VISIBLE);

        // 返回处理得到的身份证图片
        Intent intent = new Intent();

        // The worker wrote qualityResult for the passing frame and stopped itself before assessing
        // another, so the result still refers to that frame here.
        this.idCardBitmap = this.qualityResult.croppedImageOfIDCard();
        intent.putExtra("idcardimg_bitmap", CommonUtils.bitmapToBytes(this.idCardBitmap));

        // The portrait is added only when the result reports the front side, judged from the
        // result rather than from the requested isFrontSide.
        if (this.qualityResult.attr.side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT) {
            this.portraitBitmap = this.qualityResult.croppedImageOfPortrait();

            intent.putExtra("portraitimg_bitmap", CommonUtils.bitmapToBytes(this.portraitBitmap));
        }

        this.setResult(RESULT_OK, intent);
        finishDetection();
    }

    /**
     * 结果分析处理
     * @param resultType 输出结果值
     */
    private void handleQualityResult(IDCardQualityResult.IDCardResultType resultType) {
        // Runs on the UI thread for each failed frame; it throttles by time, tracks how long one
        // result type has persisted, and uses that to choose between a short-lived toast, a
        // persistent toast and the pulsing hints.
        try {
            // 刚进来的5s钟不提示，静止
            long curTime = System.currentTimeMillis();
            if (curTime - startTime <= 5000) {
                return;
            }

            // 距上次提示不足500ms 跳过
            if (System.currentTimeMillis() - lastToastTime < 500) {
                return;
            }

            if (resultType == lastResultType) {

                toastPersistent = true;

                // firstFrame is never set back to true, so this reset of the run start happens
                // only on the first matching pair.
                if (firstFrame) {

                    firstFrame = false;
                    stableStart = System.currentTimeMillis();
                    stableElapsed = stableStart;
                }
                // The sum reduces to the current time, so stableElapsed minus stableStart is how
                // long this result type has repeated.
                stableElapsed = stableElapsed + (System.currentTimeMillis() - stableElapsed);
            } else {
                // A change restarts the stable run; if a toast is up, this frame only hides it and
                // records the new type, leaving the new message to a later frame at least 500 ms
                // on.
                toastPersistent = false;
                stableStart = System.currentTimeMillis();
                stableElapsed = stableStart;

                if (isToastShowing()) {
                    lastResultType = resultType;
                    hideToast();
                    lastToastTime = System.currentTimeMillis();
                    return;
                }
            }

            // After more than 2000 ms of the same result, the pulsing prompt, the matching side
            // light and an autofocus start once; any shorter run resets needsReset and stops them.
            // For example, NOTCLEAR first matched at 5800 ms and still reported at 8000 ms gives
            // 2200 ms and starts them.
            if (stableElapsed - stableStart > 2000) {
                if (needsReset) {

                    needsReset = false;
                    startAuthToastAnimation();

                    if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NEEDFRONT) {
                        startPeopleLightAnimation();
                    } else if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NEEDBACK) {
                        startChinaLightAnimation();
                    }
                    focusCamera();
                }
            } else {
                needsReset = true;
                stopAuthToastAnimation();
                stopPeopleLightAnimation();
                stopChinaLightAnimation();
            }

            lastResultType = resultType;

            // Types with no branch below, such as NONE or the unknown failure, leave the message
            // empty and show no toast.
            String message = "";

            if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NOTIDCARD) {
                message = getResources().getString(R.string.remind_idcard_quality_failed_1);
            } else if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NOTINBOUND) {
                message = getResources().getString(R.string.remind_idcard_quality_failed_2);
            } else if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NOTCLEAR) {
                message = getResources().getString(R.string.remind_idcard_quality_failed_3);
            } else if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_HAVEHIGHLIGHT) {
                message = getResources().getString(R.string.remind_idcard_quality_failed_4);
            } else if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_HAVESHADOW) {
                message = getResources().getString(R.string.remind_idcard_quality_failed_5);
            } else if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NEEDFRONT) {
                message = getResources().getString(R.string.remind_idcard_quality_failed_6);
            } else if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NEEDBACK) {
                message = getResources().getString(R.string.remind_idcard_quality_failed_7);
            } else if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NEEDBACK) {
                message = getResources().getString(R.string.remind_idcard_quality_failed_7);
            } else if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_CONVERT) {
                message = getResources().getString(R.string.remind_idcard_quality_failed_8);
            }

            if (!"".equals(message)) {
                // A repeated type shows a toast that stays until hidden, while a changed type
                // shows one that hides itself after 1000 ms.
                if (toastPersistent) {
                    showToast(message, false);
                } else {
                    showToast(message, true);
                }

                lastToastTime = System.currentTimeMillis();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showSideHint() {
        sideHintView.setVisibility(View.VISIBLE);
    }

    private void hideSideHint() {

        // 隐藏正反面提示图
        sideHintView.setVisibility(View.GONE);
    }

    /**
     * 相机焦点自动调节
     */
    public void focusCamera() {
        // Any Throwable from the camera is caught, so a failed focus request does not break the
        // result handling that calls this.
        try {
            if (camera != null) {
                camera.autoFocus();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 认证的动画开始
     */
    public void startAuthToastAnimation() {
            // Pulses the prompt between 0.3 and 0.8 alpha; 300 repeats of 500 ms passes last about
            // 150 s unless stopAuthToastAnimation cancels it first.
            authToastTip.setVisibility(View.VISIBLE);
            authToastAnimator = ObjectAnimator.ofFloat(authToastTip, "alpha", 0.3f, 0.8f, 0.3f);
            authToastAnimator.setDuration(500);
            authToastAnimator.setRepeatCount(300);
            authToastAnimator.setInterpolator(new LinearInterpolator());
            authToastAnimator.setRepeatMode(ValueAnimator.REVERSE);
            authToastAnimator.start();
    }

    /**
     * hideAfter schedules a Timer task that returns to the UI thread after 1000 ms to hide the
     * toast, since views are touched only there; without it the toast stays until hideToast runs.
     */
    private void showToast(String str, boolean hideAfter) {
        // A visible toast is never replaced, so the text changes only after the current toast is
        // hidden.
        if (!isToastShowing()) {
            toastLayout.setVisibility(View.VISIBLE);
            toastText.setText(str);

            if (hideAfter) {
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        IDCardDetectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IDCardDetectActivity.this.hideToast();
                            }
                        });
                    }
                };

                timer.schedule(task, 1000);
            }
        }
    }

    /**
     * Hiding the toast also stops the pulsing prompt, so the two disappear together whenever the
     * toast is hidden.
     */
    private void hideToast() {
        toastLayout.setVisibility(View.GONE);
        stopAuthToastAnimation();
    }

    private boolean isToastShowing() {
        return (toastLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * 结束认证动画
     */
    public void stopAuthToastAnimation() {
        if (authToastAnimator != null) {
            authToastAnimator.cancel();
            authToastAnimator.end();
            authToastAnimator.removeAllListeners();
            authToastAnimator.removeAllUpdateListeners();
            authToastAnimator = null;
        }
        // The tip is hidden even when no animator exists, which lets handleQualityResult call this
        // on every short run.
        authToastTip.setVisibility(View.GONE);
    }

    /**
     * 人像面闪烁 取消
     */
    private void stopPeopleLightAnimation() {
        if (peopleLightAnimator != null) {
            peopleLightAnimator.cancel();
            peopleLightAnimator.end();
            peopleLightAnimator = null;
        }
        peopleLightIcon.setVisibility(View.GONE);
    }

    /**
     * 国徽面闪烁 取消
     */
    private void stopChinaLightAnimation() {
        if (chinaLightAnimator != null) {
            chinaLightAnimator.cancel();
            chinaLightAnimator.end();
            chinaLightAnimator = null;
        }
        chinaLightIcon.setVisibility(View.GONE);
    }

    /**
     * 国徽面闪烁
     */
    private void startChinaLightAnimation() {
        // Pulses between 0.2 and 0.8 alpha in 500 ms passes with 100 repeats, about 50 s at most;
        // handleQualityResult starts it once per stable NEEDBACK run.
        chinaLightIcon.setVisibility(View.VISIBLE);
        chinaLightAnimator = ObjectAnimator.ofFloat(chinaLightIcon, "alpha", 0.2f, 0.8f, 0.2f);
        chinaLightAnimator.setDuration(500);
        chinaLightAnimator.setRepeatCount(100);
        chinaLightAnimator.setInterpolator(new LinearInterpolator());
        chinaLightAnimator.setRepeatMode(ValueAnimator.REVERSE);
        chinaLightAnimator.start();
    }

    /**
     * 人像面闪烁
     */
    private void startPeopleLightAnimation() {
        // Same timing as the emblem light, started once per stable NEEDFRONT run.
        peopleLightIcon.setVisibility(View.VISIBLE);
        peopleLightAnimator = ObjectAnimator.ofFloat(peopleLightIcon, "alpha", 0.2f, 0.8f, 0.2f);
        peopleLightAnimator.setDuration(500);
        peopleLightAnimator.setRepeatCount(100);
        peopleLightAnimator.setInterpolator(new LinearInterpolator());
        peopleLightAnimator.setRepeatMode(ValueAnimator.REVERSE);
        peopleLightAnimator.start();
    }

    /**
     * 结束所有动画并且释放相关对象
     */
    private void stopAllAnimations() {
        // Releases every animator field, including both blink animations from blinkView; the two
        // stop calls at the end then hide the light icons.
        if (chinaLightAnimator != null) {
            chinaLightAnimator.cancel();
            chinaLightAnimator.end();
            chinaLightAnimator.removeAllListeners();
            chinaLightAnimator.removeAllUpdateListeners();
            chinaLightAnimator = null;
        }
        if (peopleLightAnimator != null) {
            peopleLightAnimator.cancel();
            peopleLightAnimator.end();
            peopleLightAnimator.removeAllListeners();
            peopleLightAnimator.removeAllUpdateListeners();
            peopleLightAnimator = null;
        }

        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator.end();
            blinkAnimator.removeAllListeners();
            blinkAnimator.removeAllUpdateListeners();
            blinkAnimator = null;
        }
        if (breathAnimator != null) {
            breathAnimator.cancel();
            breathAnimator = null;
        }

        stopChinaLightAnimation();
        stopPeopleLightAnimation();
    }

    /**
     * Turns off line drawing in whichever guide view matches the orientation; called when a frame
     * passes.
     */
    private void stopDrawingLine() {
        if (isVertical) {
            guideView.setDrawLine(false);
        } else {
            guideViewH.setDrawLine(false);
        }
    }

    /**
     * 控件闪烁动画
     */
    private void blinkView(View view) {
        // The tip text fades to 0.3 alpha while other views fade fully out; both repeat in 1500 ms
        // passes until cancelled, and only the non-tip animator is also kept in breathAnimator.
        view.setVisibility(View.VISIBLE);

        if (view == tipTextView) {
            blinkAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.3f, 1f);
        } else {
            blinkAnimator = breathAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f);
        }

        blinkAnimator.setDuration(1500);
        blinkAnimator.setRepeatCount(Animation.INFINITE);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.start();
    }

    /**判断该值是否为偶数*/
    public boolean isEven(int value) {
        // Uses % 2, which gives -1 for negative odd values, so those also count as odd.
        return (value % 2 == 0);
    }

    /**
     * Size changes are ignored; the crop rectangle is computed only when the surface becomes
     * available.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onClick(View view) {
        // Back buttons end detection through finishDetection; taps on the guide or the preview
        // only request autofocus.
        if (view.getId() == R.id.rl_megvii_idcard_cn_goback
                || view.getId() == R.id.rl_megvii_idcard_cn_goback_h) {
            this.finishDetection();
        } else if (view.getId() == R.id.idcardscan_cn_layout_guide
                || view.getId() == R.id.idcardscan_cn_layout_guide_h
                || view.getId() == R.id.idcardscan_cn_layout_surface) {
            if (camera != null) {
                camera.autoFocus();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is taken over so the worker is stopped and the assessment released before
        // finishing; returning true skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishDetection();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The worker's flag is set and it is interrupted to break a blocking take, then joined on the
     * UI thread so it has exited before the assessment it uses is released. Nulling qualityThread
     * means a second call, for example from onPause after a pass, skips the join.
     */
    private void finishDetection() {
        try {
            if (qualityThread != null) {
                qualityThread.setStopped(true);
                qualityThread.interrupt();
                qualityThread.join();
                qualityThread = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (frameQueue != null) {
            frameQueue.clear();
        }
        if (qualityAssessment != null) {
            qualityAssessment.release();
        }

        stopAllAnimations();
        this.finish();
    }

    /**
     * Worker loop that blocks for the next frame, rotates and assesses it, then hands the outcome
     * to the UI thread. Its stopped flag is set both by finishDetection and by the loop itself
     * after a valid frame.
     */
    private class QualityThread extends Thread {

        boolean stopped = false;

        public void setStopped(boolean set) {
            stopped = set;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // take blocks until onPreviewFrame offers a frame; an interrupt from
                    // finishDetection ends the wait with an exception, which is caught below and
                    // ends the thread.
                    byte[] data = frameQueue.take();

                    if (data == null) {
                        return;
                    }

                    // After a valid frame the loop returns here on the next frame, so no frame
                    // after the passing one is assessed.
                    if (stopped) {
                        return;
                    }

                    if (!detecting) {
                        continue;
                    }

                    // The rotation uses the camera's unrotated size; afterwards the dimensions are
                    // swapped in portrait to describe the rotated frame, the same space detectRect
                    // was computed in.
                    previewWidth = camera.cameraWidth;
                    previewHeight = camera.cameraHeight;

                    // 按相机角度旋转图片
                    previewBytes = RotaterUtil.rotateNv21(data, previewWidth, previewHeight, camera.getCameraAngle(IDCardDetectActivity.this));

                    if (isVertical) {
                        previewWidth = camera.cameraHeight;
                        previewHeight = camera.cameraWidth;
                    }

                    // qualityResult is shared with the UI thread, which reads it in
                    // onFrameValidated.
                    qualityResult = qualityAssessment.getQuality(previewBytes, previewWidth, previewHeight, cardSide, detectRect);

                    boolean valid = qualityResult.isValid();

                    // qualityThread is the outer field that points to this thread, so a valid
                    // frame stops this loop.
                    qualityThread.setStopped(valid);

                    // The outcome is handled on the UI thread because it updates views and may
                    // finish the activity.
                    runOnUiThread(() -> onFrameValidated(valid));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private void onFrameValidated(boolean valid) {
            if (valid) {
                onQualityPassed();
            } else {
                IDCardQualityResult.IDCardResultType resultType = qualityResult.idCardResultType;
                // The failures listed here hide the side hint, and all others, such as NOTIDCARD,
                // NEEDFRONT or NEEDBACK, show it; in both cases the type then goes through
                // handleQualityResult for messages and animations.
                if (resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NONE
                        || resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NOTINBOUND
                        || resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NOTCLEAR
                        || resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_HAVEHIGHLIGHT
                        || resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_HAVESHADOW
                        || resultType == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_CONVERT) {
                    hideSideHint();
                } else {
                    showSideHint();
                }
                handleQualityResult(resultType);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
