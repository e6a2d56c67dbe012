/*
 * Configures the Fresco image pipeline and offers static helpers that load images into DraweeViews
 * with preset looks. Init must run first: it stores the context in a static field and starts
 * Fresco with the config from getDefaultImagePipelineConfig. The display helpers later read that
 * context to build placeholder and failure drawables. They build a hierarchy only when the view
 * has none, turn the URL (null becomes empty) into an ImageRequest with a size for each style,
 * wrap it in a controller and set it on the view. The cache helpers act on the shared pipeline,
 * while showBase64 skips it and sets a decoded bitmap directly.
 */
package net.minerex.newapp.support.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.orhanobut.hawk.Hawk;

import java.io.File;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;

public class FrescoImgUtils {

	/**
	 * Set only by Init. Methods that build a hierarchy read its resources, and displayCornerImage
	 * reads it on every call, so calling them before Init fails with a null context.
	 */
	private static Context context;

	/**
	 * The heap limit in bytes narrowed to int, the basis for the bitmap memory cache budget.
	 */
	private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();

	/**
	 * A quarter of the heap, so a 256 MiB heap gives a 64 MiB bitmap cache.
	 */
	private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

	/**
	 * 52,428,800 bytes is the normal cap shared by both disk caches. The two constants below apply
	 * only when the device reports low or very low free disk space.
	 */
	private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
	private static final int MAX_DISK_CACHE_LOW_SIZE = 30 * 1024 * 1024;
	private static final int MAX_DISK_CACHE_VERYLOW_SIZE = 20 * 1024 * 1024;
	private static final String IMAGE_PIPELINE_CACHE_DIR = "ImagePipelineCacheDefault";

	/**
	 * Low-space caps for the small-image cache, kept well below the main cache's 30 and 20 MiB.
	 */
	private static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10 * 1024 * 1024;
	private static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5 * 1024 * 1024;
	private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "ImagePipelineCacheSmall";

	/**
	 * Builds but does not install the pipeline config; Init passes it to Fresco.initialize. The
	 * cache sizes are set by bytes only, because the count limits are Integer.MAX_VALUE.
	 */
	public static ImagePipelineConfig getDefaultImagePipelineConfig(Context context) {

		//配置缓存的参数
		final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
				// 可用的最大内存（以字节为单位）
				MAX_MEMORY_CACHE_SIZE,
				// 内存缓存中的图片的最大数量。
				Integer.MAX_VALUE,
				// 准备驱逐的内存总量
				MAX_MEMORY_CACHE_SIZE,
				// 驱逐队列最大数量。
				Integer.MAX_VALUE,
				// 内存中单个图片的最大大小。
				Integer.MAX_VALUE);

		// Returns the same params object on every call, so the cache limits never change after
		// startup.
		Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
			@Override
			public MemoryCacheParams get() {
				return bitmapCacheParams;
			}
		};

		//小图使用的缓存
		DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder(context)
				.setBaseDirectoryPath(context.getApplicationContext().getCacheDir())//设置缓存的根目录
				.setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)//设置缓存的子目录名称
				.setMaxCacheSize(MAX_DISK_CACHE_SIZE)//默认缓存的最大大小。
				.setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)//缓存的最大大小,使用设备时低磁盘空间。
				.setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE)//缓存的最大大小,当设备磁盘空间都不足
				.setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())//不响应磁盘修剪通知
				.build();

		//主图使用的缓存
		DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
				.setBaseDirectoryPath(context.getApplicationContext().getCacheDir())//设置缓存的根目录
				.setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)//设置缓存的子目录名称
				.setMaxCacheSize(MAX_DISK_CACHE_SIZE)//默认缓存的最大大小。
				.setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)//缓存的最大大小,使用设备时低磁盘空间。
				.setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)//缓存的最大大小,当设备磁盘空间都不足
				.setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())//不响应磁盘修剪通知
				.build();

		// Decodes every second scan of a progressive JPEG. After scan 1 the next is 3, then 5, and
		// from 5 on the image is reported as good enough.
		ProgressiveJpegConfig pjpegConfig = new ProgressiveJpegConfig() {
			@Override
			public int getNextScanNumberToDecode(int scanNumber) {
				return scanNumber + 2;
			}

			@Override
			public QualityInfo getQualityInfo(int scanNumber) {
				boolean isGoodEnough = (scanNumber >= 5);
				return ImmutableQualityInfo.of(scanNumber, isGoodEnough, false);
			}
		};

		// RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888, so
		// transparent images lose their transparency. Because the trimmable registries are no-ops,
		// the caches do not shrink on system memory or disk pressure; only clearCache and
		// clearMemoryCache empty them.
		ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(context)
				.setBitmapsConfig(Bitmap.Config.RGB_565)
				.setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)//内存参数
				.setSmallImageDiskCacheConfig(diskSmallCacheConfig)//设置小图磁盘缓存
				.setMainDiskCacheConfig(diskCacheConfig)//主缓存
				.setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())//不响应内存修剪通知
				.setProgressiveJpegConfig(pjpegConfig)//jpeg图
				.setDownsampleEnabled(true)//开启向下采样
				.setResizeAndRotateEnabledForNetwork(true);//对网络图片开启缩放和旋转
		return configBuilder.build();
	}

	@SuppressLint("NewApi")
	public static void Init(Context con) {
		context = con;
		// Must run before any Fresco.getImagePipeline or newDraweeControllerBuilder call in this
		// class.
		Fresco.initialize(con, getDefaultImagePipelineConfig(con));
	}

	public static void clearCache() {
		// Empties both the memory and disk caches.
		Fresco.getImagePipeline().clearCaches();
	}

	public static void clearMemoryCache() {
		Fresco.getImagePipeline().clearMemoryCaches();
	}

	/**
	 * Fetches the image into the disk cache only, without decoding it into memory. FULL_FETCH
	 * allows a network download when no cached copy exists, and the null caller context is passed
	 * through as is.
	 */
	public static void preLoadImage(String url) {
		ImageRequest imageRequest = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(url))
				.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
				.build();
		Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
	}


	public static void clearUriCache(String str){
		Uri uri = Uri.parse(str);
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		// Evicts this one URI from every cache level, so the next display reloads it from its
		// source.
		imagePipeline.evictFromCache(uri);
	}

	/**
	 * The isvip flag is not read; every avatar goes through displayAvatarUrl with the URL built
	 * from the id.
	 */
	public static void displayAvatar(long id,DraweeView draweeView,boolean isvip){
		String str =  getavatarurl(id);
		displayAvatarUrl(str,draweeView);
	}

	public static void displayAvatar(long id,DraweeView draweeView){
		displayAvatar(id,draweeView,false);
	}

	/**
	 * Shows the signed-in user's avatar. It does nothing when there is no account or the user id
	 * is 0.
	 */
	public static void displayMineAvatar(DraweeView draweeView){
		if (XiciApp.account==null||XiciApp.account.getUserid()==0){
			return;
		}
		// The Hawk key is "local_avatar" plus the user id. For example, user 42 reads
		// "local_avatar42", and a missing key gives an empty string.
		String avtarpath = Hawk.get("local_avatar"+XiciApp.account.getUserid(),"");
		File file = new File(avtarpath);
		// A local file is used only if the stored path is non-empty and the file still exists.
		// Otherwise the network avatar for the id is shown.
		if (!TextUtils.isEmpty(avtarpath)&&file.exists()){
			displayAvatarUrl("file:///"+avtarpath,draweeView);
		}else{
			displayAvatar(XiciApp.account.getUserid(),draweeView);
		}
	}

	/**
	 * Circular avatar with the default circle drawable as placeholder and failure image, decoded
	 * at about 320x320.
	 */
	public static void displayAvatarUrl(String url,DraweeView draweeView){
		try {
			url = url==null?"":url;
			// The hierarchy is kept once set, so a view first styled by another helper keeps that
			// look.
			if (!draweeView.hasHierarchy()){
				GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder( context.getResources());
				GenericDraweeHierarchy hierarchy = builder.setRoundingParams(new RoundingParams().setRoundAsCircle(true))
						.setPlaceholderImage(context.getResources().getDrawable(R.drawable.avatar_default_circle),ScalingUtils.ScaleType.FIT_CENTER)
						.setFailureImage(context.getResources().getDrawable(R.drawable.avatar_default_circle), ScalingUtils.ScaleType.FIT_CENTER)
						.build();
				draweeView.setHierarchy(hierarchy);
			}
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
					.setResizeOptions(new ResizeOptions(320,320))
					.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
					.build();
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.build();
			draweeView.setController(controller);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}

	}

	/**
	 * Rounded rectangle with 8 dp corners, decoded at about 350x350. This helper has no try/catch,
	 * so any exception reaches the caller.
	 */
	public static void displayCornerImage(String url, final DraweeView draweeView) {
		url = url==null?"":url;
		// Converted to pixels on every call, even when the hierarchy already exists and the value
		// goes unused.
		float corner = Utils.dpToPx(8f,context.getResources());
		if (!draweeView.hasHierarchy()){
			GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder( context.getResources());
			GenericDraweeHierarchy hierarchy = builder
					.setRoundingParams(new RoundingParams().setCornersRadii(corner,corner,corner,corner))
					.setPlaceholderImage(context.getResources().getDrawable(R.drawable.default_blogo),ScalingUtils.ScaleType.FIT_CENTER)
					.setFailureImage(context.getResources().getDrawable(R.drawable.default_blogo), ScalingUtils.ScaleType.FIT_CENTER)
					.build();
			draweeView.setHierarchy(hierarchy);
		}
		// No lowest request level is set here, so the library default applies.
		ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(url))
				.setResizeOptions(new ResizeOptions(350, 350))
				.build();
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.build();
		draweeView.setController(controller);
	}

	/**
	 * Plain rectangle with a stretched default picture and a translucent black overlay while
	 * pressed, decoded at about 400x400 with EXIF rotation applied.
	 */
	public static void displayRectImage(String url, final DraweeView draweeView) {
		try {
			url = url==null?"":url;
			if (!draweeView.hasHierarchy()){
				GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder( context.getResources())
						.setPlaceholderImage(context.getResources().getDrawable(R.drawable.pic_default), ScalingUtils.ScaleType.FIT_XY)
						.setFailureImage(context.getResources().getDrawable(R.drawable.pic_default), ScalingUtils.ScaleType.FIT_XY)
						.setPressedStateOverlay(new ColorDrawable(0x44000000))
						.build();

				draweeView.setHierarchy(hierarchy);
			}
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
					.setResizeOptions(new ResizeOptions(400,400))
					.setAutoRotateEnabled(true)
					.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
					.build();

			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setOldController(draweeView.getController())
					.build();
			draweeView.setController(controller);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}

	/**
	 * Width and height 0 mean the image is decoded at full size.
	 */
	public static void displayBigRectImage(String url,final DraweeView draweeView) {
		displayBigRectImage(url,draweeView,0,0,false);
	}

	public static void displayBigRectImage(String url,final DraweeView draweeView,int ww,int hh) {
		displayBigRectImage(url,draweeView,ww,hh,false);
	}

	/**
	 * Large image with progressive JPEG rendering, tap to retry after failure and animation
	 * autoplay. A size is applied only when both ww and hh are non-zero.
	 */
	public static void displayBigRectImage(String url,final DraweeView draweeView,int ww,int hh,boolean isFitXY) {
		try {
			url = url==null?"":url;
			if (!draweeView.hasHierarchy()){
				GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder( context.getResources());
				GenericDraweeHierarchy hierarchy = builder
						.setPlaceholderImage(context.getResources().getDrawable(R.drawable.pic_default), ScalingUtils.ScaleType.FIT_XY)
						.setFailureImage(context.getResources().getDrawable(R.drawable.pic_default), ScalingUtils.ScaleType.FIT_XY)
						.setPressedStateOverlay(new ColorDrawable(0x44000000))
						.build();
				// Applies only when the hierarchy is created here; a view that already has one
				// keeps its scale type.
				if (isFitXY){
					hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
				}
				draweeView.setHierarchy(hierarchy);
			}

			ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
					.setAutoRotateEnabled(true)
					.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
					.setProgressiveRenderingEnabled(true);

			// 宽高都不为0时才缩放
			if (ww!=0&&hh!=0){
				builder.setResizeOptions(new ResizeOptions(ww,hh));
			}

			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(builder.build())
					.setTapToRetryEnabled(true)
					.setOldController(draweeView.getController())
					.setAutoPlayAnimations(true)
					.build();

			draweeView.setController(controller);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fixed http avatar address with the numeric id inserted, with no check that the id
	 * is positive.
	 */
	public static String getavatarurl(long id) {
		return "http://icons.avatars.example/u" + id + "/files/photo_m.pic";
	}

	/**
	 * Uses the primary color as placeholder and white on failure, decoded at about 300x300 with a
	 * pressed overlay.
	 */
	public static void displayTempImage(String url, final DraweeView icon_image) {
		try {
			url = url==null?"":url;
			if (!icon_image.hasHierarchy()){
				GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder( context.getResources());
				GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(new ColorDrawable(context.getResources().getColor(R.color.primary_color)), ScalingUtils.ScaleType.FIT_XY)
						.setFailureImage(new ColorDrawable(context.getResources().getColor(R.color.white)), ScalingUtils.ScaleType.FIT_XY)
						.setPressedStateOverlay(new ColorDrawable(0x44000000))
						.build();
				icon_image.setHierarchy(hierarchy);
			}
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
					.setResizeOptions(new ResizeOptions(300, 300))
					.setAutoRotateEnabled(true)
					.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
					.build();

			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.build();
			icon_image.setController(controller);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same color for placeholder and failure and sets no resize, so the image is decoded
	 * at full size.
	 */
	public static void displayHuTongKouTopImage(String url, final DraweeView icon_image) {
		try {
			url = url==null?"":url;
			if (!icon_image.hasHierarchy()){
				GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder( context.getResources());
				GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(new ColorDrawable(context.getResources().getColor(R.color.hutongkou_top)), ScalingUtils.ScaleType.FIT_XY)
						.setFailureImage(new ColorDrawable(context.getResources().getColor(R.color.hutongkou_top)), ScalingUtils.ScaleType.FIT_XY)
						.build();
				icon_image.setHierarchy(hierarchy);
			}
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
					.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
					.build();

			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.build();
			icon_image.setController(controller);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}

	/**
	 * Gray placeholder and white on failure, and animations are not started automatically.
	 */
	public static void displayEmojiImage(String url, DraweeView draweeView) {
		try {
			url = url==null?"":url;
			if (!draweeView.hasHierarchy()){
				GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder( context.getResources());
				GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(new ColorDrawable(context.getResources().getColor(R.color.gray)), ScalingUtils.ScaleType.FIT_XY)
						.setFailureImage(new ColorDrawable(context.getResources().getColor(R.color.white)), ScalingUtils.ScaleType.FIT_XY)
						.build();
				draweeView.setHierarchy(hierarchy);
			}

			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
					.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
					.build();

			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest).setAutoPlayAnimations(false)
					.build();
			draweeView.setController(controller);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty input leaves the view untouched. The bytes bypass Fresco, so nothing is cached
	 * and no placeholder is shown.
	 */
	public static void showBase64(String base64code,DraweeView draweeView){
		if (!TextUtils.isEmpty(base64code)){
			try {
				byte[] bitmapArray;
				bitmapArray= Base64.decode(base64code, Base64.DEFAULT);
				// Returns null when the bytes are not a decodable image, and that null is then set
				// on the view.
				Bitmap bitmap= BitmapFactory.decodeByteArray(bitmapArray, 0,
						bitmapArray.length);
				draweeView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
