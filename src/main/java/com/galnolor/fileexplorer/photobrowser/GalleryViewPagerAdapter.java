/*
 * Supplies the gallery pager's pages from a list of image file paths and reuses page views. Views
 * removed in destroyItem go into a pool, and instantiateItem takes from that pool before inflating
 * a new one. Large non-GIF files load through ThumbnailLoader as a 1280x800 thumbnail, and all
 * others load through Fresco. setPrimaryItem records the visible page so GalleryActivity can
 * rotate its image.
 */
package com.galnolor.fileexplorer.photobrowser;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnolor.fileexplorer.R;
import com.galnolor.fileexplorer.utils.AppUtil;
import com.galnolor.fileexplorer.utils.ThumbnailLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class GalleryViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<String> imageUrls;
	private LinkedList<View> vPool = new LinkedList<>();

	/**
	 * The page view the pager last reported as primary; null until the pager first calls
	 * setPrimaryItem.
	 */
	private View mCurrentView;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		mCurrentView = (View) object;
	}

	public View getPrimaryItem() {
		return mCurrentView;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		// A null list is ignored, so the adapter keeps its previous list and count.
		if (imageUrls == null) {
			return;
		}
		this.imageUrls = imageUrls;
		notifyDataSetChanged();
	}

	public GalleryViewPagerAdapter(Context context, ArrayList<String> imageUrls) {
		this.mContext = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View view;
		if (vPool.size() > 0) {
			// Pooled views may still hold the previous page's image, tag, background and rotation,
			// so each of these is set again below.
			view = vPool.pop();
		} else {
			view = View.inflate(mContext, R.layout.view_pager_item, null);
		}
		String url = imageUrls.get(position);
		SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.images);
		TextView loadDesc = (TextView) view.findViewById(R.id.img_load_desc);
		loadDesc.setVisibility(View.GONE);

		// The view is tagged with its URL, so other code can check which image a view was built
		// for.
		imageView.setTag(url);

		// Picks the thumbnail path: the placeholder background shows and the old bitmap is cleared
		// while ThumbnailLoader fetches a 1280x800 version.
		if (outFresco(url)) {
			imageView.setBackgroundResource(R.mipmap.picture_load_02);
			imageView.setImageBitmap(null);
			ThumbnailLoader.getInstance().loadImgBigThumb2(url, imageView, loadDesc, 1280, 800);
		} else {
			imageView.setBackgroundResource(0);
			Uri uri = Uri.parse(AppUtil.getFileUriString(url));
			// Passing the old controller lets Fresco reuse the recycled view's controller.
			// Auto-play makes animated images such as GIFs run.
			DraweeController draweeController = Fresco.newDraweeControllerBuilder()
					.setUri(uri)
					.setAutoPlayAnimations(true)
					.setOldController(imageView.getController())
					.build();
			imageView.setController(draweeController);
		}
		// Clears any rotation a recycled view got from GalleryActivity's rotationImage.
		imageView.setRotation(0);

		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// The view is pooled for reuse by the next instantiateItem instead of being dropped.
		vPool.push(view);
	}

	private boolean isGif(String url) {
		return url != null && url.length() > 0 && url.toLowerCase().contains(".gif");
	}

	private boolean outFresco(String url) {
		File file = new File(url);
		// True for files larger than 3*1024*1024 = 3,145,728 bytes whose name does not end in
		// .gif. A missing file has length 0, so it goes through Fresco.
		return file.length()>3*1024*1024 && !url.toLowerCase().endsWith(".gif");
	}
}
