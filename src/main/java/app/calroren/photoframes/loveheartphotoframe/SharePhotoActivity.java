/*
 * Shows a finished photo and lets the user set it as a picture, share it or delete it. The photo
 * is either one file or a swipeable pager over DisplayYourWorkActivity.imagePaths. onCreate picks
 * the mode from the "choice" extra, builds the share text, starts the ad chain and wires the
 * buttons. Each file button resolves the file the same way (imagePath in single mode, else the
 * pager's current item checked against the list size) and wraps it in a FileProvider URI. Ads
 * alternate between AdMob and Facebook through the shared bannerState and nativeState in
 * Global.getAdState(); failure callbacks count the failure and call back into the choosers, which
 * fall back to banners.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.ads.NetworkChecker;
import app.ads.Placement;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SharePhotoActivity extends Activity {
	/**
	 * 1 means a single image named by the "ImagePath" extra; any other value selects pager mode.
	 * onCreate defaults it to 1 when the "choice" extra is absent.
	 */
	int shareMode;
	Bundle extras;
	ImageView facebookButton, whatsappButton, instagramButton, moreButton,
			doneSetWallpaperButton, doneDeleteButton;
	/**
	 * Set only in single mode, and read only by the branches that test shareMode == 1.
	 */
	String imagePath;
	/**
	 * Assigned only in setupPager, so it stays null in single mode; every handler reads it only
	 * inside the shareMode != 1 branch.
	 */
	ViewPager pager;
	/**
	 * Built once in onCreate before any button can be pressed; sent by the WhatsApp and "more"
	 * buttons, while the Facebook and Instagram buttons send their own fixed title instead.
	 */
	String shareText;
	/**
	 * The one container passed to every ad loader, so each loaded ad replaces the previous one in
	 * the same slot.
	 */
	FrameLayout nativeAdPlaceholder;
	/**
	 * Each id is overwritten with a trimmed placement id just before the matching loader runs, and
	 * that loader reads it from the field rather than from a parameter.
	 */
	String facebookBannerId, facebookNativeId, admobBannerId, admobNativeId;

	NetworkChecker adChecker = null;

	/**
	 * Start page taken from the "pos" extra; Bundle.getInt gives 0 when the key is missing, so the
	 * pager then opens on the first image.
	 */
	private int currentPage = 0;
	/**
	 * Refreshed from pager.getCurrentItem() in every handler before it is used as an index into
	 * imagePaths.
	 */
	private int selectedPosition = 0;
	/**
	 * Advanced once per detected swipe; it counts 0, 1, ... 6 and then wraps to 0, so it cycles
	 * through seven values.
	 */
	private int nativeAdCounter = 0,nativeAdLimit=6;

	/**
	 * Appended to a network-specific string resource to form the key passed to
	 * Global.dbHelper.getPlacement, so each ad slot here has its own placement id.
	 */
	String placementKey = "ShareFromPagerActivity";

	// ---- Ads
	private AdView facebookBannerView = null;
	/**
	 * Kept so that a newly loaded AdMob native ad can destroy the one it replaces.
	 */
	private com.google.android.gms.ads.formats.UnifiedNativeAd admobNativeAd;
	private MediaView facebookMediaView;

	/**
	 * Replaced on every AdMob banner load; onPause, onResume and onDestroy act on whichever view
	 * was created last.
	 */
	private com.google.android.gms.ads.AdView admobBannerView = null;
	/**
	 * onAdLoaded compares the delivered ad with this field, so only the most recently requested
	 * Facebook native ad is shown.
	 */
	private NativeAd facebookNativeAd;
	private NativeAdLayout facebookAdLayout;
	/**
	 * Failure counts for banner and native ads. Both are reset to 0 once they reach
	 * Global.adSettings.getAdLimit().
	 */
	int admobBannerFailures, nativeAdFailures;

	/**
	 * Switches the screen to pager mode by hiding the single image view, reading the start page
	 * and binding an ImagePagerAdapter over the shared imagePaths list.
	 */
	private void setupPager() {
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setVisibility(View.VISIBLE);
		findViewById(R.id.photo_single).setVisibility(View.GONE);

		// With no extras at all, currentPage keeps its initial 0.
		extras = getIntent().getExtras();
		if (extras != null) {
			currentPage = extras.getInt("pos");
		}

		ImagePagerAdapter adapter = new ImagePagerAdapter(this,
				DisplayYourWorkActivity.imagePaths);
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentPage, true);
		// Returning false leaves the touch unconsumed, so the pager still handles its own drags.
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Detects a completed swipe: a settling state arriving right after another state sets
		// pendingSwipe, and the next scroll callbacks infer the direction from the recorded pixel
		// offsets.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private boolean scrollStarted = true, pendingSwipe = false;
			ArrayList<Integer> scrollDeltas = new ArrayList<Integer>();

			@Override
			public void onPageScrollStateChanged(int state) {
				// Trace: scrollStarted starts true, so the first DRAGGING change sets it false,
				// and the SETTLING change that follows sets both flags. The IDLE change after that
				// drops scrollStarted back to false, ready for the next drag.
				if (!scrollStarted && state == ViewPager.SCROLL_STATE_SETTLING) {
					scrollStarted = true;
					pendingSwipe = true;
				} else
					scrollStarted = false;
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Every scroll callback appends its offset, and the list is cleared only after a
				// swipe has been handled, so offsets from the whole gesture accumulate.
				scrollDeltas.add(positionOffsetPixels);
				selectedPosition = position;
				try {
					if (pendingSwipe) {
						// The third recorded offset is compared with the latest, e.g. [0, 40, 120,
						// 300] takes the first branch because 120 < 300. With fewer than three
						// entries get(2) throws, the empty catch swallows it and pendingSwipe
						// stays true, so a later callback retries with more data.
						if (scrollDeltas.get(2) < scrollDeltas
								.get(scrollDeltas.size() - 1)) {
							// swipe right
							currentPage = pager.getCurrentItem();
							pager.setCurrentItem(currentPage++);
						} else if (scrollDeltas.get(2) >
								scrollDeltas.get(scrollDeltas.size() - 1)) {
							// swipe left
							currentPage = pager.getCurrentItem();
							pager.setCurrentItem(currentPage--);
						}

						// Resetting both here means the next swipe is judged only on its own
						// offsets.
						pendingSwipe = false;
						scrollDeltas = new ArrayList<Integer>();
						// Example with limit 6: after six handled swipes the counter reads 6, and
						// the seventh swipe resets it to 0.
						if (nativeAdCounter == nativeAdLimit) {
							nativeAdCounter = 0;
						} else {
							nativeAdCounter++;
						}
					}
				} catch (Exception e) {
				}

			}
		});

	}

	/**
	 * Fills an inflated fb_native_ad_unit view from the loaded ad, storing the layout and media
	 * view in fields. It attaches the ad options view, sets the texts, registers the clickable
	 * views and tags each component view.
	 */
	private void bindFacebookNativeAd(final NativeAd nativeAd,
			View adView) {
		MediaView nativeAdIcon = (MediaView) adView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
		TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
		TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
		Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
		facebookAdLayout = (NativeAdLayout) adView.findViewById(R.id.native_ad_container);
		facebookMediaView = (com.facebook.ads.MediaView) adView.findViewById(R.id.native_ad_media);

		// Media playback events are received but ignored.
		facebookMediaView.setListener(noOpMediaListener());

		LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
		AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, facebookAdLayout);
		// Clearing the container first keeps a rebind from stacking a second options view beside
		// the first.
		adChoicesContainer.removeAllViews();
		adChoicesContainer.addView(adOptionsView, 0);

		// Set the Text.
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
		// an ad has no call to action.
		nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

		nativeAdTitle.setText(nativeAd.getAdvertiserName());
		nativeAdBody.setText(nativeAd.getAdBodyText());

		sponsoredLabel.setText(R.string.sponsored);

		// Clickable areas of the ad.
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdIcon);
		clickableViews.add(facebookMediaView);
		clickableViews.add(nativeAdCallToAction);
		// Only the icon, media and call-to-action views react to taps; the title and body are not
		// in the list.
		nativeAd.registerViewForInteraction(facebookAdLayout, facebookMediaView, nativeAdIcon, clickableViews);

		// Each tag labels a view with the ad component it shows.
		NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
		NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
		NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
		NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
		NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
	}

	/**
	 * The asset views are registered with the UnifiedNativeAdView and filled before setNativeAd is
	 * called at the end.
	 */
	private void bindAdmobNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd admobNativeAd,
			com.google.android.gms.ads.formats.UnifiedNativeAdView adView) {
		adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.ad_media));

		// Set other ad assets.
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setBodyView(adView.findViewById(R.id.ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
		adView.setIconView(adView.findViewById(R.id.ad_app_icon));

		((TextView) adView.getHeadlineView()).setText(admobNativeAd.getHeadline());

		// Missing assets are hidden.
		if (admobNativeAd.getBody() == null) {
			adView.getBodyView().setVisibility(View.INVISIBLE);
		} else {
			adView.getBodyView().setVisibility(View.VISIBLE);
			((TextView) adView.getBodyView()).setText(admobNativeAd.getBody());
		}

		if (admobNativeAd.getCallToAction() == null) {
			adView.getCallToActionView().setVisibility(View.INVISIBLE);
		} else {
			adView.getCallToActionView().setVisibility(View.VISIBLE);
			((Button) adView.getCallToActionView()).setText(admobNativeAd.getCallToAction());
		}

		// A missing icon uses GONE, so its space collapses, while a missing body or call to action
		// uses INVISIBLE and keeps its space.
		if (admobNativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(admobNativeAd.getIcon().getDrawable());

			adView.getIconView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(admobNativeAd);

		// Video controller of the ad.
		com.google.android.gms.ads.VideoController vc = admobNativeAd.getVideoController();

		// The end-of-video callback only calls super, so a video ad needs no extra handling here.
		if (vc.hasVideoContent()) {
			vc.setVideoLifecycleCallbacks(new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
				@Override
				public void onVideoEnd() {
					super.onVideoEnd();
				}
			});
		}
	}

	/**
	 * Sends an ACTION_SEND restricted by setPackage to one app, inside a chooser with request code
	 * 11. An ActivityNotFoundException from the launch is caught and shown as a toast; the result
	 * is not used.
	 */
	private void shareToFacebook(String type, Uri uri, String text) {
		Intent shareIntent;

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(type);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		// Without this grant the receiving app could not read the content URI made by
		// FileProvider.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setPackage("com.facebook.katana");

		try {
			startActivityForResult(Intent.createChooser(shareIntent, "Share to Facebook"), 11);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Failded to Share", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Decodes the whole file into one bitmap at full size. If the file does not exist nothing is
	 * shown, and any exception is only printed.
	 */
	private void showSingleImage() {

		try {
			File f = new File(imagePath);
			if (f.exists()) {
				// BitmapFactory.decodeFile returns null for data it cannot decode, which leaves
				// the ImageView empty but visible.
				Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());

				ImageView myImage = (ImageView) findViewById(R.id.photo_single);
				myImage.setImageBitmap(myBitmap);
				myImage.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void shareToInstagram(String type, Uri uri, String text) {
		Intent shareIntent;

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(type);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setPackage("com.instagram.android");
		try {
			startActivityForResult(Intent.createChooser(shareIntent, "Share to Instagram"), 11);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Failded to Share", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Results of the share and attach requests (code 11) are passed to super and otherwise
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Returns a listener whose callbacks all do nothing, so media view events have no effect.
	 */
	private static MediaViewListener noOpMediaListener() {
		return new MediaViewListener() {
			@Override
			public void onVolumeChange(MediaView mediaView, float volume) {

			}

			@Override
			public void onPause(MediaView mediaView) {

			}

			@Override
			public void onPlay(MediaView mediaView) {

			}

			@Override
			public void onEnterFullscreen(MediaView mediaView) {

			}

			@Override
			public void onComplete(MediaView mediaView) {

			}

			@Override
			public void onFullscreenBackground(MediaView mediaView) {

			}

			@Override
			public void onFullscreenForeground(MediaView mediaView) {

			}

			@Override
			public void onExitFullscreen(MediaView mediaView) {

			}
		};
	}

	/**
	 * Same pattern as the Facebook share with a different target package; the WhatsApp button
	 * passes shareText as the text.
	 */
	private void shareToWhatsApp(String type, Uri uri, String text) {
		Intent shareIntent;

		shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType(type);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setPackage("com.whatsapp");

		try {

			startActivityForResult(Intent.createChooser(shareIntent, "Share to WhatsApp"), 11);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Failded to Share", Toast.LENGTH_SHORT).show();
		}
	}

	// Setting the share text message.
	private void buildShareText() {
		// The remote app link is used only when both the settings object and the link are
		// non-null. Otherwise a store URL is built from the package name, e.g.
		// "...details?id=app.calroren.photoframes.loveheartphotoframe".
		if (Global.adSettings != null) {
			String appLink = Global.adSettings.getAppLink();
			if (appLink != null) {
				shareText = "Made with #" + getResources().getString(R.string.app_name) + " - android app. \n Download now " + appLink;
			} else {
				shareText = "Made with #" + getResources().getString(R.string.app_name)
						+ " - android app. \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
			}
		} else {
			shareText = "Made with #" + getResources().getString(R.string.app_name)
					+ " - android app. \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
		}
	}

	/**
	 * Requests one AdMob native ad for admobNativeId, which loadNativeAd sets just before the
	 * call. A load destroys the previous ad, inflates ad_unified, binds it and replaces the
	 * container's contents; a failure counts itself and calls loadNativeAd again.
	 */
	private void loadAdmobNative(final FrameLayout container) {
		com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, admobNativeId);
		builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

			@Override
			public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
				// Destroying the old ad before the field is overwritten releases it, because no
				// other reference to it remains here.
				if (admobNativeAd != null) {
					admobNativeAd.destroy();
				}
				admobNativeAd = unifiedNativeAd;

				UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
				bindAdmobNativeAd(unifiedNativeAd, adView);
				container.removeAllViews();
				container.addView(adView);
			}
		});

		com.google.android.gms.ads.VideoOptions.Builder videoOptionsBuilder = new com.google.android.gms.ads.VideoOptions.Builder();
		// Video native ads start muted.
		videoOptionsBuilder.setStartMuted(true);
		com.google.android.gms.ads.VideoOptions videoOptions = videoOptionsBuilder.build();

		com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
		adOptions.setVideoOptions(videoOptions);
		adOptions.setAdChoicesPlacement(com.google.android.gms.ads.formats.NativeAdOptions.ADCHOICES_TOP_RIGHT);

		builder.withNativeAdOptions(adOptions.build());

		builder.withAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Count the failure and try again.
				nativeAdFailures++;
				// This retry is bounded by loadNativeAd. With an ad limit of 3, the third failure
				// makes nativeAdFailures 3, and the next loadNativeAd resets it to 0 and loads a
				// banner instead. Facebook native failures add to the same counter.
				loadNativeAd(container);
			}
		});

		com.google.android.gms.ads.AdLoader adLoader = builder.build();

		com.google.android.gms.ads.AdRequest.Builder request;
		// Test mode only adds Global.getAdmobExtras() to the request; both branches register the
		// test device id below.
		if (Global.testMode) {
			request = new com.google.android.gms.ads.AdRequest.Builder();
			request.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras());
		} else {
			request = new com.google.android.gms.ads.AdRequest.Builder();
		}
		request.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
		adLoader.loadAd(request.build());
	}

	/** Loads an AdMob banner into the container. */
	public void loadAdmobBanner(final FrameLayout container) {
		// Clearing the container first lets the banner replace whatever ad was in the slot.
		container.removeAllViews();

		admobBannerView = new com.google.android.gms.ads.AdView(this);
		com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.BANNER;
		admobBannerView.setAdSize(adSize);
		admobBannerView.setAdUnitId(admobBannerId);
		container.addView(admobBannerView);
		com.google.android.gms.ads.AdRequest.Builder request;
		if (Global.testMode) {
			request = new com.google.android.gms.ads.AdRequest.Builder();
			request.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras());
		} else {
			request = new com.google.android.gms.ads.AdRequest.Builder();
		}
		request.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
		com.google.android.gms.ads.AdRequest adRequest = request.build();

		admobBannerView.loadAd(adRequest);
		admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.

				admobBannerFailures++;

				// Each failure counts and returns to loadBannerAd. With a limit of 2, the second
				// failure makes the count 2, and that loadBannerAd call resets it to 0 without
				// requesting another banner, ending the chain.
				loadBannerAd(container);
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}
		});

	}

	/** Loads an AdMob banner of the larger size into the container. */
	public void loadAdmobRectangle(final FrameLayout container) {
		// Same as loadAdmobBanner except for the SMART_BANNER size and how failures are routed.
		container.removeAllViews();

		admobBannerView = new com.google.android.gms.ads.AdView(this);
		admobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
		admobBannerView.setAdUnitId(admobBannerId);
		container.addView(admobBannerView);
		com.google.android.gms.ads.AdRequest.Builder request;
		if (Global.testMode) {
			request = new com.google.android.gms.ads.AdRequest.Builder();
			request.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras());
		} else {
			request = new com.google.android.gms.ads.AdRequest.Builder();
		}
		request.addTestDevice(getResources().getString(R.string.a_TestDeviceID));
		com.google.android.gms.ads.AdRequest adRequest = request.build();

		admobBannerView.loadAd(adRequest);
		admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.

				if (errorCode == com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL) {
					// A no-fill error goes back through loadBannerAd without being counted; every
					// other error is counted and goes to loadBannerFallback.
					loadBannerAd(container);
				} else {
					admobBannerFailures++;
					loadBannerFallback(container);
				}

			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}
		});

	}

	/** Loads a Facebook banner into the container. */
	public void loadFacebookBanner(final FrameLayout container) {
		// The container is cleared first, and the new banner view is added before it loads.
		container.removeAllViews();
		// Instantiate an AdView object.

		if (Global.useLargeFacebookBanner) {
			// Global.useLargeFacebookBanner selects the 90-high banner, and the 50-high one otherwise.
			facebookBannerView = new AdView(this, facebookBannerId, AdSize.BANNER_HEIGHT_90);
		} else {
			facebookBannerView = new AdView(this, facebookBannerId, AdSize.BANNER_HEIGHT_50);
		}

		// Add the ad view to your activity layout
		container.addView(facebookBannerView);

		// Request an ad
		facebookBannerView.loadAd();

		// Set the listener for the ad
		facebookBannerView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {

				// Facebook banner failures add to the same counter as AdMob banner failures and
				// always go to loadBannerFallback.
				admobBannerFailures++;
				loadBannerFallback(container);

			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ad loaded callback
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		});
	}

	/** Loads a Facebook native ad into the container. */
	public void loadFacebookNative(final FrameLayout container) {
		// Each call creates a fresh NativeAd and replaces the field, so a load from an earlier
		// request fails the identity test in onAdLoaded and is dropped.
		facebookNativeAd = new NativeAd(this, facebookNativeId);
		facebookNativeAd.setAdListener(new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
				// Native ad finished downloading all assets
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Native ad failed to load

				Log.e("FB Error: ", adError.getErrorMessage());
				// This counter is shared with the AdMob native path, so the limit applies to
				// failures from both networks together.
				nativeAdFailures++;
				loadNativeAd(container);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Native ad is loaded and ready to be displayed
				if (facebookNativeAd == null || facebookNativeAd != ad) {
					// Only the current ad is shown
					return;
				}
				// Unregister last ad
				facebookNativeAd.unregisterView();

				// Inflated with no parent, so the view receives its layout params from the
				// container when it is added below.
				NativeAdLayout adView = (NativeAdLayout) getLayoutInflater().inflate(R.layout.fb_native_ad_unit, null);
				bindFacebookNativeAd(facebookNativeAd, adView);
				container.removeAllViews();
				container.addView(adView);
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Native ad clicked
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Native ad impression
			}
		});
		facebookNativeAd.loadAd();
	}

	/**
	 * Chooses a banner network from bannerState: 1 loads AdMob and 2 loads Facebook, each only
	 * when that network and its banner are enabled. A state matching neither branch loads nothing.
	 * Exceptions, including a null adChecker or null settings, are printed and swallowed.
	 */
	public void loadBannerAd(FrameLayout container) {

		try {
			boolean isInternetOn = adChecker.isConnected();
			if (isInternetOn) {// check the internet connection
				// When the limit is reached, this call requests no banner at all, which is what
				// stops a chain of failure callbacks.
				if (admobBannerFailures >= Global.adSettings.getAdLimit()) {
					admobBannerFailures = 0;
				} else {
					// After a pick, the state moves to the other network only if that network and
					// its banner are enabled. With both enabled, successive calls alternate 1, 2,
					// 1; with only AdMob enabled the state stays 1. The state moves even when the
					// placement lookup gives no id and nothing was loaded.
					if (Global.getAdState().bannerState == 1 && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled()) { // check if admob is on
						Placement banner = Global.dbHelper.getPlacement(getResources().getString(R.string.admob_banner) + placementKey);
						// A missing placement or an empty id skips the load for this network.
						if (banner != null && !banner.getPlacementId().equalsIgnoreCase("")) {
							// load the banner here
							admobBannerId = banner.getPlacementId();
							admobBannerId = admobBannerId.trim();
							loadAdmobBanner(container);
						}

						// update the state
						Global.getAdState().bannerState = Global.getAdState().bannerState == 1
								&& Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled() ? 2
								: Global.getAdState().bannerState;

					} else if (Global.getAdState().bannerState == 2 && Global.adSettings.isFacebookBannerEnabled()
							&& Global.adSettings.isFacebookEnabled()) { // check if fb is on
						Placement banner = Global.dbHelper.getPlacement(getResources().getString(R.string.fb_banner) + placementKey);
						if (banner != null && !banner.getPlacementId().equalsIgnoreCase("")) {
							// load the banner here
							facebookBannerId = banner.getPlacementId();
							facebookBannerId = facebookBannerId.trim();
							loadFacebookBanner(container);
						}

						// update the state
						Global.getAdState().bannerState = Global.getAdState().bannerState == 2
								&& Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled() ? 1
								: Global.getAdState().bannerState;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Load and show Native Ad.
	 */
	public void loadNativeAd(FrameLayout container) {

		// Same selection as loadBannerAd for native ads, with two differences: reaching the limit
		// and a state that fits neither branch both load a banner through loadBannerFallback.
		try {
			boolean isInternetOn = adChecker.isConnected();
			if (isInternetOn) {// check the internet connection
				if (nativeAdFailures >= Global.adSettings.getAdLimit()) {
					nativeAdFailures = 0;
					loadBannerFallback(container);
				} else {
					// Example: with nativeState 1 and both networks' native ads enabled, this call
					// loads AdMob and sets the state to 2, so the next call loads Facebook and
					// sets it back to 1.
					if (Global.getAdState().nativeState == 1 && Global.adSettings.admobNativeEnabled() && Global.adSettings.isAdmobEnabled()) { // check if admob is on
						Placement native_ = Global.dbHelper.getPlacement(getResources().getString(R.string.admob_native) + placementKey);
						if (native_ != null && !native_.getPlacementId().equalsIgnoreCase("")) {
							// load the native ad here
							admobNativeId = native_.getPlacementId();
							admobNativeId = admobNativeId.trim();
							loadAdmobNative(container);

						}

						// update the state
						Global.getAdState().nativeState = Global.getAdState().nativeState == 1
								&& Global.adSettings.facebookNativeEnabled() && Global.adSettings.isFacebookEnabled() ? 2
								: Global.getAdState().nativeState;

					} else if (Global.getAdState().nativeState == 2 && Global.adSettings.facebookNativeEnabled()
							&& Global.adSettings.isFacebookEnabled()) { // check if fb is on
						Placement native_ = Global.dbHelper.getPlacement(getResources().getString(R.string.fb_native) + placementKey);
						if (native_ != null && !native_.getPlacementId().equalsIgnoreCase("")) {
							// load the native ad here
							facebookNativeId = native_.getPlacementId();
							facebookNativeId = facebookNativeId.trim();
							loadFacebookNative(container);
						}

						// update the state
						Global.getAdState().nativeState = Global.getAdState().nativeState == 2
								&& Global.adSettings.admobNativeEnabled() && Global.adSettings.isAdmobEnabled() ? 1
								: Global.getAdState().nativeState;
					} else {
						// Reached when, for example, nativeState is 1 but AdMob native ads are
						// disabled, so the slot still gets a banner.
						loadBannerFallback(container);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Load and show banner fallback for the banner and native ads
	 */
	public void loadBannerFallback(FrameLayout container) {

		// Uses the same bannerState rotation as loadBannerAd, but reads no failure count and loads
		// the AdMob banner in the SMART_BANNER size. It is reached from native-ad exhaustion, from
		// AdMob SMART_BANNER errors other than no-fill, and from Facebook banner errors.
		try {

			boolean isInternetOn = adChecker.isConnected();
			if (isInternetOn) {// check the internet connection

				if (Global.getAdState().bannerState == 1 && Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled()) { // check if admob is on
					Placement banner = Global.dbHelper.getPlacement(getResources().getString(R.string.admob_banner) + placementKey);
					if (banner != null && !banner.getPlacementId().equalsIgnoreCase("")) {
						// load the banner here
						admobBannerId = banner.getPlacementId();
						admobBannerId = admobBannerId.trim();
						// The AdMob path here uses loadAdmobRectangle rather than loadAdmobBanner,
						// so later failures follow the rectangle's routing.
						loadAdmobRectangle(container);
					}

					// update the state
					Global.getAdState().bannerState = Global.getAdState().bannerState == 1
							&& Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled() ? 2
							: Global.getAdState().bannerState;

				} else if (Global.getAdState().bannerState == 2 && Global.adSettings.isFacebookBannerEnabled()
						&& Global.adSettings.isFacebookEnabled()) { // check if fb is on
					Placement banner = Global.dbHelper.getPlacement(getResources().getString(R.string.fb_banner) + placementKey);
					if (banner != null && !banner.getPlacementId().equalsIgnoreCase("")) {
						// load the banner here
						facebookBannerId = banner.getPlacementId();
						facebookBannerId = facebookBannerId.trim();
						loadFacebookBanner(container);
					}

					// update the state
					Global.getAdState().bannerState = Global.getAdState().bannerState == 2
							&& Global.adSettings.isAdmobBannerEnabled() && Global.adSettings.isAdmobEnabled() ? 1
							: Global.getAdState().bannerState;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the screen in a fixed order: the share text first, then the image mode, then the ad
	 * checker and ad load, then layout sizing and the button handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share_photo);
		// Built first so shareText is set before any handler that sends it can run.
		buildShareText();
		shareMode = getIntent().getIntExtra("choice", 1);
		if (shareMode == 1) {
			// single image
			findViewById(R.id.pager).setVisibility(View.GONE);
			// Single mode hides the pager; setupPager does the reverse by hiding photo_single.
			imagePath = getIntent().getStringExtra("ImagePath");
			showSingleImage();

		} else {
			// pager over the saved images
			setupPager();

		}
		// -------------------Ads
		adChecker = new NetworkChecker(getApplicationContext());

		// Displaying ad.
		nativeAdPlaceholder = (FrameLayout) findViewById(R.id.native_adplaceholder);
		// adChecker must be created before any load method runs. Every load method dereferences
		// it, and their catch blocks would hide the failure. The adSettings check is needed because
		// the load methods read Global.adSettings without a null test.
		if (adChecker.isConnected() && Global.adSettings != null) {
			loadNativeAd(nativeAdPlaceholder);
		}
		// -------------------Ads

		RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.img_share);

		// The image area takes 1/1.2 of the screen height, e.g. 1920 gives 1600 px, and the full
		// screen width.
		double height = AppConfig.screenHeight / 1.2;
		imageLayout.getLayoutParams().height = (int) height;

		// set width of ImageView
		int width = AppConfig.screenWidth;
		imageLayout.getLayoutParams().width = width;
		// The layout params were changed in place, so a new layout pass is requested for the sizes
		// to apply.
		imageLayout.requestLayout();

		doneSetWallpaperButton = (ImageView) findViewById(R.id.done_setwallpaper);
		facebookButton = (ImageView) findViewById(R.id.facebook);
		instagramButton = (ImageView) findViewById(R.id.instagram);
		whatsappButton = (ImageView) findViewById(R.id.whatsapp);
		moreButton = (ImageView) findViewById(R.id.more);
		doneDeleteButton = (ImageView) findViewById(R.id.done_delete);

		// --------------------------Button Clicks
		doneSetWallpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {

					// file stays null when the pager index is past the end of imagePaths, so no
					// intent is launched after the error toast.
					File file = null;
					if (shareMode == 1) {
						file = new File(imagePath);
					} else {
						selectedPosition = pager.getCurrentItem();
						if (selectedPosition >= DisplayYourWorkActivity.imagePaths.size()) {
							Toast.makeText(SharePhotoActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
						} else {
							file = new File(DisplayYourWorkActivity.imagePaths.get(selectedPosition));
						}
					}
					if (file != null) {

						// FileProvider.getUriForFile throws IllegalArgumentException when no
						// provider with this authority covers the path; in this handler the outer
						// catch turns that into the error toast.
						Uri photoURI = FileProvider.getUriForFile(SharePhotoActivity.this, getApplicationContext().getPackageName() + ".provider", file);

						final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setType("image/*");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// ACTION_ATTACH_DATA carries the image as data with an image type, so the
						// chooser lists apps that can use the image as a picture.
						intent.setDataAndType(photoURI, "image/*");
						intent.putExtra(Intent.EXTRA_STREAM, photoURI);
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						try {
							startActivityForResult(Intent.createChooser(intent, "Set as Profile Pic"), 11);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(SharePhotoActivity.this, "Failed to take action.", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File file = null;

				if (shareMode == 1) {
					file = new File(imagePath);
				} else {
					selectedPosition = pager.getCurrentItem();
					if (selectedPosition >= DisplayYourWorkActivity.imagePaths.size()) {
						Toast.makeText(SharePhotoActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
					} else {
						file = new File(DisplayYourWorkActivity.imagePaths.get(selectedPosition));
					}
				}
				if (file != null) {

					Uri photoURI = FileProvider.getUriForFile(SharePhotoActivity.this, getApplicationContext().getPackageName() + ".provider", file);

					// Facebook and Instagram receive this fixed title as their text, not
					// shareText.
					String title = "Made with #" + getResources().getString(R.string.app_name) + " - DP Photo Frames ";

					shareToFacebook("image/*", photoURI, title);
				}

			}
		});

		instagramButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File file = null;

				if (shareMode == 1) {
					file = new File(imagePath);
				} else {
					selectedPosition = pager.getCurrentItem();
					if (selectedPosition >= DisplayYourWorkActivity.imagePaths.size()) {
						Toast.makeText(SharePhotoActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
					} else {
						file = new File(DisplayYourWorkActivity.imagePaths.get(selectedPosition));
					}
				}
				if (file != null) {

					Uri photoURI = FileProvider.getUriForFile(SharePhotoActivity.this, getApplicationContext().getPackageName() + ".provider", file);

					String title = "Made with #" + getResources().getString(R.string.app_name) + " - DP Photo Frames ";

					shareToInstagram("image/*", photoURI, title);
				}

			}
		});

		whatsappButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				File file = null;

				if (shareMode == 1) {
					file = new File(imagePath);
				} else {
					selectedPosition = pager.getCurrentItem();
					if (selectedPosition >= DisplayYourWorkActivity.imagePaths.size()) {
						Toast.makeText(SharePhotoActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
					} else {
						file = new File(DisplayYourWorkActivity.imagePaths.get(selectedPosition));
					}
				}
				if (file != null) {

					Uri photoURI = FileProvider.getUriForFile(SharePhotoActivity.this, getApplicationContext().getPackageName() + ".provider", file);

					// Only this share and the "more" share send shareText with the image.
					shareToWhatsApp("image/*", photoURI, shareText);
				}
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				// Not limited to any package, so the chooser offers every app that accepts this
				// type.
				sendIntent.setType("image/jpg");

				String title = getResources().getString(R.string.app_name);

				File file = null;

				if (shareMode == 1) {
					file = new File(imagePath);
				} else {
					selectedPosition = pager.getCurrentItem();
					if (selectedPosition >= DisplayYourWorkActivity.imagePaths.size()) {
						Toast.makeText(SharePhotoActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
					} else {
						file = new File(DisplayYourWorkActivity.imagePaths.get(selectedPosition));
					}
				}

				if (file != null) {

					Uri photoURI = FileProvider.getUriForFile(SharePhotoActivity.this, getApplicationContext().getPackageName() + ".provider", file);

					// The subject is the app name and the text is shareText, sent with the image
					// URI in EXTRA_STREAM.
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
					startActivityForResult(Intent.createChooser(sendIntent, "Share Via"), 11);
				}
			}

		});

		doneDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deleting needs a confirmation; only the button labelled with action_ok removes
				// the file.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SharePhotoActivity.this);
				alertDialog.setTitle(getResources().getString(R.string.title_confirm));

				alertDialog.setMessage(getResources().getString(R.string.msg_sure_delete));

				// The positive button cancels
				alertDialog.setPositiveButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

				// The negative button deletes the image
				alertDialog.setNegativeButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						File file = null;
						if (shareMode == 1) {
							file = new File(imagePath);
							// In single mode the file is deleted directly, with no index check.
							file.delete();
						} else {
							selectedPosition = pager.getCurrentItem();
							if (selectedPosition >= DisplayYourWorkActivity.imagePaths.size()) {
								Toast.makeText(SharePhotoActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
							} else {
								file = new File(DisplayYourWorkActivity.imagePaths.get(selectedPosition));
								file.delete();
							}
						}

						dialog.dismiss();

						Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_delete), Toast.LENGTH_SHORT).show();
						// Every press of the OK button ends here, whichever branch ran above: a
						// toast, RESULT_OK with an empty intent, and finish.
						Intent returnIntent = new Intent();
						setResult(Activity.RESULT_OK, returnIntent);
						finish();

					}
				});
				// A cancelable dialog can be dismissed with back or an outside tap, which deletes
				// nothing.
				alertDialog.setCancelable(true);
				// Showing Alert Message
				alertDialog.show();

			}
		});

	}

	/**
	 * Releases the last banner views created by the loaders; the Facebook field is also cleared.
	 */
	@Override
	public void onDestroy() {

		if (admobBannerView != null) {
			admobBannerView.destroy();
		}
		if (facebookBannerView != null) {
			facebookBannerView.destroy();
			facebookBannerView = null;
		}
		super.onDestroy();
	}

	/**
	 * Pause and resume are forwarded only to the AdMob banner view, the one ad view here that
	 * receives them.
	 */
	@Override
	public void onPause() {
		if (admobBannerView != null) {
			admobBannerView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (admobBannerView != null) {
			admobBannerView.resume();
		}
		super.onResume();
	}

}
