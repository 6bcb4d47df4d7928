/*
 * Shows one PicBean's picture full screen through the shared ImageLoader. newInstance stores the
 * bean and the centring flag in the arguments, and onCreate reads them back. onCreateView sets up
 * the image and progress views, and onActivityCreated then starts the load, so the views exist
 * before the loader touches them. The progress bar shows while the picture loads and hides on
 * success or failure.
 */
package com.welvonor.eopen.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.PicBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of the picture viewer: the picture, loaded from its address; a tap closes the viewer.
 */
public class ImageDetailFragment extends Fragment {

	/**
	 * Null when the fragment was made without arguments or without a "pic" entry; then nothing is
	 * loaded.
	 */
	private PicBean picBean;
	private boolean isCenter;
	private ImageView mImageView;
	private ProgressBar progressBar;

	/**
	 * @param is_center true shows the picture at its own size in the middle; false fits it to the
	 *                  screen
	 */
	public static ImageDetailFragment newInstance(PicBean picBean, boolean is_center) {
		// Arguments survive the fragment being recreated by the system, which is why the values go
		// into a Bundle rather than straight into fields.
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("pic", picBean);
		args.putBoolean("is_center", is_center);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picBean = getArguments() != null ? (PicBean) getArguments().getSerializable("pic") : null;
		// Missing arguments give false, so the picture is fitted to the screen.
		isCenter = getArguments() != null && getArguments().getBoolean("is_center");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image_detail);
		mImageView.setScaleType(isCenter ? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_CENTER);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes the whole host activity, not just this page.
				getActivity().finish();
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.image_detail_loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a bean, the page keeps an empty image and the progress bar stays as the layout
		// sets it.
		if (picBean == null) {
			return;
		}
		// picBean.getImg() is the address handed to the loader; the listener only toggles the
		// progress bar.
		ImageLoader.getInstance().displayImage(picBean.getImg(), mImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
