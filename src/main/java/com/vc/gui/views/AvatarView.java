/*
 * Shows a peer's avatar, falling back to an empty-state resource, and keeps decoded bitmaps in a
 * cache shared by every instance, keyed by peer id and view size. setPeerId posts loadAvatar,
 * which shows the default image and then either uses a cached bitmap or submits a
 * DecodeAvatarRunnable to one shared background thread. Its avatarLoadFinish callback posts back
 * to the UI thread, fades the bitmap in, caches it and tells the listener. While attached, the
 * view listens on the default EventBus for picture updates, which evict that peer's entries and
 * reload it. mLoadingPeerId makes late results for a peer the view no longer shows be dropped.
 */
package com.vc.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.LruCache;

import com.vc.intent.EventPictureUpdated;
import com.vc.tasks.DecodeAvatarRunnable;
import com.vc.tasks.DecodeAvatarTask;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class AvatarView extends AppCompatImageView implements DecodeAvatarRunnable.AvatarStatusListener {
    /**
     * Length of the fade from transparent to the new avatar in milliseconds; also the delay before
     * the temporary background is cleared.
     */
    private static final int FADE_IN_TIME = 200;

    /**
     * While false, log() writes nothing; setAvatarViewListener calls Log.e directly and still
     * logs.
     */
    private static final boolean PPINT_LOG = false;

    /**
     * Cache key for one peer's avatar at one pixel size, so the same peer shown at two sizes gets
     * two entries.
     */
    private static class AvatarCacheDescriptor {
        private String mPeerId;
        private int mWidth;
        private int mHeight;

        public AvatarCacheDescriptor(String peerId, int width, int height) {
            mPeerId = peerId;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public boolean equals(Object avatarDescriptor) {
            if (!(avatarDescriptor instanceof AvatarCacheDescriptor)) {
                return false;
            }
            AvatarCacheDescriptor desc = (AvatarCacheDescriptor) avatarDescriptor;
            if (mPeerId != null && !mPeerId.equals(desc.getPeerId())) {
                return false;
            }
            if (mWidth != desc.getWidth()) {
                return false;
            }
            if (mHeight != desc.getHeight()) {
                return false;
            }
            return true;
        }

        public int getHeight() {
            return mHeight;
        }

        public String getPeerId() {
            return mPeerId;
        }

        public int getWidth() {
            return mWidth;
        }

        @Override
        public int hashCode() {
            return mWidth * 13 + mHeight * 17 + mPeerId.hashCode();
        }
    }

    /**
     * Shared by all instances; the cache helpers below lock on this object before reading or
     * changing it.
     */
    private static LruCache<AvatarCacheDescriptor, Bitmap> mAvatarsCache;

    /**
     * Created lazily and reused, so avatar decodes run one at a time in the order they were
     * submitted.
     */
    private static ExecutorService mSingleThreadPoll;

    private static ExecutorService getSingleThreadExecutor() {
        if (mSingleThreadPoll == null) {
            mSingleThreadPoll = Executors.newSingleThreadExecutor();
        }
        return mSingleThreadPoll;
    }

    private DecodeAvatarTask mDecodeTask;
    private int mDefaultImgSize;
    private int mEmptyResId;

    /**
     * Read by onEventMainThread and setEmptyResId; set only through setPeerIdRef, apart from
     * mLoadingPeerId.
     */
    private AtomicReference<String> mPeerIdRef = new AtomicReference<>();

    /**
     * Peer last passed to setPeerId; decode results for any other peer are dropped, and update
     * events reload only when they match it.
     */
    private String mLoadingPeerId;

    private AvatarViewListener mAvatarViewListener;

    static {
        // The budget is one eighth of the VM's maximum heap, in kilobytes; e.g. a 256 MB heap
        // gives 262144 KB / 8 = 32768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        mAvatarsCache = new LruCache<AvatarView.AvatarCacheDescriptor, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(AvatarCacheDescriptor key, Bitmap value) {
                // Entry size in kilobytes to match the budget; a 200x200 ARGB_8888 bitmap has
                // 800-byte rows, so 800 * 200 / 1024 = 156 after integer division.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    public AvatarView(Context context) {
        super(context);
        init(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Keyed by the view's current size, so only a view with the same width and height finds this
     * bitmap again; null bitmaps and null or empty ids are not stored.
     */
    private void addAvatarToCache(Bitmap bitmap, String peerId) {
        synchronized (mAvatarsCache) {
            if (bitmap != null && peerId != null && !peerId.equals("")) {
                AvatarCacheDescriptor desc = new AvatarCacheDescriptor(peerId, getViewWidth(), getViewHeight());
                mAvatarsCache.put(desc, bitmap);
            }
        }
    }

    private void broadcastsOn() {
        // Checking first means attaching again does not register the view a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void fireAvatarUpdated(Bitmap avatar) {
        if (mAvatarViewListener != null) {
            log("Avatar updated");
            mAvatarViewListener.onAvatarUpdated(avatar);
        } else {
            log("LISTENER IS NULL");
        }
    }

    private Bitmap getAvatarFromCache(String peerId) {
        synchronized (mAvatarsCache) {
            if (peerId != null && !peerId.equals("")) {
                // The lookup uses the current size, so a bitmap cached at another size is a miss
                // and leads to a fresh decode.
                AvatarCacheDescriptor desc = new AvatarCacheDescriptor(peerId, getViewWidth(), getViewHeight());
                return mAvatarsCache.get(desc);
            }
            return null;
        }
    }

    /**
     * Returns the bitmap of the drawable shown: a BitmapDrawable directly, or the top layer of a
     * TransitionDrawable such as the one showAvatarAnimation builds; any other drawable yields
     * null.
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof TransitionDrawable) {
            TransitionDrawable transition = (TransitionDrawable) drawable;
            int count = transition.getNumberOfLayers();
            if (count <= 0) {
                return null;
            }
            // The last layer is the one faded in, the avatar bitmap itself.
            drawable = transition.getDrawable(count - 1);
            if (drawable == null || !(drawable instanceof BitmapDrawable)) {
                return null;
            }
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    private int getViewHeight() {
        // A fixed layout height wins; wrap_content and match_parent are negative, so the measured
        // height is used, which is 0 before the first measure.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height > 0) {
            return params.height;
        }
        return getMeasuredHeight();

    }

    private int getViewWidth() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.width > 0) {
            return params.width;
        }
        return getMeasuredWidth();
    }

    private void init(Context context, AttributeSet attrs) {
        // emptySrc is read first so the default image shows at once; mDefaultImgSize, from a TV or
        // a phone dimension, sets the decode size in onEventMainThread.
        TypedArray arrAttrs = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
        if (arrAttrs != null) {
            mEmptyResId = arrAttrs.getResourceId(R.styleable.AvatarView_emptySrc, 0);
            setDefaultImage();
            arrAttrs.recycle();
        }
        setScaleType(ImageView.ScaleType.FIT_XY);
        boolean isAndroidTv = ConfigurationHelper.isAndroidTvMode(context);
        int dimenId = isAndroidTv ? R.dimen.user_profile_avatar_size : R.dimen.tab_height;
        mDefaultImgSize = (int) context.getResources().getDimension(dimenId);
    }

    private void loadAvatar(String peerId) {
        int width = getViewWidth();
        int height = getViewHeight();
        // The default image goes up first, so the previous avatar is not left on screen while the
        // new one loads.
        setDefaultImage();
        log("Width " + width + " Height " + height);
        // Loads when either side is non-zero; with both at 0 nothing is decoded and the default
        // image stays.
        if (width != 0 || height != 0) {
            log("START_______TASK");
            startLoadAvatarTask(peerId, false);
        }
    }

    private void removeAvatarFromCache(String peerId) {
        synchronized (mAvatarsCache) {
            if (peerId == null || peerId.equals("")) {
                return;
            }
            // snapshot returns a copy, so removing from the live cache inside the loop does not
            // disturb the iteration.
            Set<AvatarCacheDescriptor> keys = mAvatarsCache.snapshot().keySet();
            for (AvatarCacheDescriptor key : keys) {
                // Every entry for the peer is removed, whatever its size.
                if (key.getPeerId().equals(peerId)) {
                    mAvatarsCache.remove(key);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setCustomBackground(Drawable backround) {
        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (OsVersionInfo.hasJellyBean()) {
            setBackground(backround);
        } else {
            setBackgroundDrawable(backround);
        }
    }

    /**
     * The current drawable moves to the background during the fade, so the old image shows under
     * the transparent first layer; once FADE_IN_TIME has passed, the background is cleared.
     */
    private void showAvatarAnimation(final Bitmap bitmap) {
        if (bitmap != null) {
            Resources res = getResources();
            Drawable[] layers = new Drawable[2];
            layers[0] = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            layers[1] = new BitmapDrawable(res, bitmap);

            TransitionDrawable transitDraw = new TransitionDrawable(layers);
            setCustomBackground(getDrawable());
            setImageDrawable(transitDraw);
            transitDraw.startTransition(FADE_IN_TIME);

            postDelayed(new Runnable() {

                @Override
                public void run() {
                    setCustomBackground(null);
                }
            }, FADE_IN_TIME);
        }
    }

    private void startAvatarTask(Runnable task) {
        getSingleThreadExecutor().execute(task);
    }

    private void startLoadAvatarTask(String peerId, boolean isCircle) {
        // peerId must be non-null since isEmpty is called on it; the callers pass only non-null
        // ids.
        if (!peerId.isEmpty()) {
            log("Start load avatar task for " + peerId);
            Bitmap avatar = getAvatarFromCache(peerId);
            if (avatar == null) {
                log("Avatar from cache is null. Start decode Task for " + peerId);
                // Decoding runs on the shared background thread with this view as listener; the
                // result comes back through avatarLoadFinish.
                startAvatarTask(new DecodeAvatarRunnable(peerId, getViewWidth(), getViewHeight(),
                        true, this));
            } else {
                log("Load avatar from cache for " + peerId);
                // On a cache hit, isCircle chooses between a posted fade-in and an immediate swap
                // with no animation.
                if (isCircle) {
                    final Bitmap avatarCircle = avatar;
                    post(new Runnable() {

                        @Override
                        public void run() {
                            showAvatarAnimation(avatarCircle);
                        }
                    });
                } else {
                    setCustomBackground(null);
                    setImageBitmap(avatar);
                }
                // The listener is told at once, even when the fade-in is still waiting in the
                // posted runnable.
                fireAvatarUpdated(avatar);
            }
        } else {
            setDefaultImage();
            log("PerId is null or empty");
        }
    }

    private void stopDecodeTask() {
        // The listener is cleared before cancelling so the task has no view to call back; nulling
        // the field makes a second call do nothing.
        if (mDecodeTask != null) {
            mDecodeTask.setDecodeListener(null);
            mDecodeTask.cancel(true);
        }
        mDecodeTask = null;
    }

    @Override
    public void avatarLoadFinish(final Bitmap bmp, final String peerId) {
        if (bmp != null) {
            log("Decode finish " + bmp.toString());
            post(new Runnable() {

                @Override
                public void run() {
                    // setPeerId may have moved the view to another peer since the decode began;
                    // such a stale result is discarded.
                    if (peerId == null || !peerId.equals(mLoadingPeerId)) {
                        return;
                    }
                    showAvatarAnimation(bmp);
                    // Cached under the view's size at this moment, the same size the decode was
                    // started with unless the layout changed in between.
                    addAvatarToCache(bmp, peerId);
                    fireAvatarUpdated(bmp);
                }
            });
        }
    }

    public void broadcastsOff() {
        EventBus.getDefault().unregister(this);
    }

    public Bitmap getBitmap() {
        return getBitmap(getDrawable());
    }

    public void log(String log) {
        if (PPINT_LOG) {
            Log.d(AvatarView.class.getSimpleName(), log);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        broadcastsOn();
    }

    @Override
    public void onDetachedFromWindow() {
        // The decode task is stopped and the view unregistered before the superclass detach, so
        // update events stop reaching it while it is detached.
        stopDecodeTask();
        broadcastsOff();
        super.onDetachedFromWindow();
    }

    /**
     * First refreshes the image if the event is for the peer in mPeerIdRef, decoded at the default
     * size; then drops every cached bitmap of this peer and, if this view shows it, reloads at the
     * view size.
     */
    public void onEventMainThread(EventPictureUpdated event) {
        final String aliasToUpdate = event.getPeerId();
        log("Recive EventPictureUpdated for " + aliasToUpdate);
        if (TextUtils.isEmpty(aliasToUpdate) || TextUtils.isEmpty(mPeerIdRef.get())) {
            final String message = "peerId or mPeerIdRef is empty";
            log(message);
        } else {

            log("peerId and mPeerIdRef is non- empty");
            // This match ignores case, while the reload below needs an exact match with
            // mLoadingPeerId.
            if (mPeerIdRef.get().equalsIgnoreCase(aliasToUpdate)) {
                log("setting the pic");
                // Decodes on the calling UI thread at a square of mDefaultImgSize, not at the
                // view's own size.
                final Bitmap bmp = DecodeAvatarRunnable.getAvatarByPeerIdInternal(aliasToUpdate, mDefaultImgSize, mDefaultImgSize, true);
                if (bmp != null) {
                    log("bitmap is non null");
                    setImageBitmap(bmp);
                } else {
                    final String message = "bitmap is  null";
                    log(message);
                }
            }
        }


        if (aliasToUpdate != null && !aliasToUpdate.isEmpty()) {
            log("Recive EventPictureUpdated for " + aliasToUpdate);
            removeAvatarFromCache(aliasToUpdate);
            // Only the peer this view is loading is reloaded; the eviction above affects every
            // view that showed that peer.
            if (aliasToUpdate.equals(mLoadingPeerId)) {
                loadAvatar(aliasToUpdate);
            }
        }
    }

    public void setAvatarViewListener(WeakReference<AvatarViewListener> ref) {
        Log.e("AvatarView", "SET LISTENER");
        if (ref != null) {
            Log.e("AvatarView", "REF NOT NULL");
            // The listener taken from the reference is held directly from here on; a null
            // reference leaves any earlier listener in place.
            this.mAvatarViewListener = ref.get();
        } else {
            Log.e("AvatarView", "REF IS NULL");
        }
    }

    public void setDefaultImage() {
        // A zero mEmptyResId clears the image; on Android TV the resource is applied as the
        // background instead of the image.
        if (mEmptyResId != 0) {
            if (ConfigurationHelper.isAndroidTvMode(getContext())) {
                setBackground(getResources().getDrawable(mEmptyResId));
            } else {
                setImageResource(mEmptyResId);
            }
        } else {
            setImageBitmap(null);
        }
        setCustomBackground(null);
    }

    public void setEmptyResId(int resId) {
        mEmptyResId = resId;
        // The new resource is shown at once only when mPeerIdRef holds no id; otherwise it appears
        // at the next setDefaultImage call, e.g. when loadAvatar starts.
        String id = mPeerIdRef.get();
        if (id == null || id.equals("")) {
            setDefaultImage();
        }
    }

    public void setPeerId(String peerId) {
        setPeerId(peerId, false);
    }

    public void setPeerId(final String peerId, boolean isCircle) {
        // The peer is recorded at once but the load is posted, so the size is read on a later
        // UI-thread pass, after a pending layout may have measured the view.
        mLoadingPeerId = peerId;
        if (peerId != null) {
            log("Load avatar in setPeerID. PeerId is " + peerId);
            post(new Runnable() {
                @Override
                public void run() {
                    loadAvatar(peerId);
                }
            });

        } else {
            log("Setted default image");
            setDefaultImage();
        }
    }

    public void setPeerIdRef(String peerId) {
        // Only records the id for update events; nothing is loaded or redrawn here.
        mPeerIdRef.set(peerId);
    }

    public static interface AvatarViewListener {
        public void onAvatarUpdated(Bitmap b);
    }
}
