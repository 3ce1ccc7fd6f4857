/*
 * Shows the outcome of a points-earning transaction and offers two follow-ups: sharing the
 * selected program's image through the Facebook share dialog, and opening a feedback screen.
 * onCreate reads the transaction details from the launching intent, then initializeLayout fills
 * the texts and wires the buttons. callbackManager is created first so that share and login
 * callbacks registered on it fire when onActivityResult forwards their results. A successful share
 * reports to the server through fbPostStatusToServer and swaps the share button for its disabled
 * twin. Shared static state in CommonUtil (SELECTEDPROGRAM, the feedback-enable flag, refresh
 * flags, connectivity manager) links this screen to the rest of the app.
 */
package com.quasario.consumer.wallettab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.LayoutManagement;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.TransactionFBPostStatusAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class MemberTransactionActivity extends AppCompatActivity {

	private Context context;

	private String programID, transactionID;
	private String programName, merchantID, merchantName, memberID;
	/**
	 * Boxed values, filled only when the intent carries extras; the later comparisons and string
	 * building unbox or print them.
	 */
	private Double rewardPoints, fbExtraPoints, feedbackPoints;
	private int queue;
	private String countryIndex, outletID;

	// Layout
	private TextView mTxtActivityTitle, mTxtPoints;
	private TextView mLabelThankyou, mLabelDesc, mLabelPointsEarned, mLabelFeedback, mLabelExtraPoints, mLabelExtraPointsRate;
	private LinearLayout mLayoutContent;
	private LinearLayout mLayoutShareFacebook;
	private Button mButtonGotIt;
	private LinearLayout mButtonFacebook, mButtonFacebookFalse;
	private LinearLayout mButtonFeedback, mButtonFeedbackFalse;
	private ImageView mImgFeedback;

	/**
	 * Must exist before any dialog or LoginManager callback is registered, since those callbacks
	 * are fired only through this instance in onActivityResult.
	 */
	public CallbackManager callbackManager;

	/**
	 * Decide which optional controls appear; showFeedbackButton starts false, so initializeLayout
	 * and onResume keep both feedback buttons hidden.
	 */
	private boolean showFBButton = true;
	private boolean showFeedbackButton = false;
	/**
	 * When true, leaving the screen by "Got it", Up or back opens the feedback screen instead of
	 * simply closing.
	 */
	private boolean showRatingAfterGotit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.activity_membertransaction);
		context = getApplicationContext();

		generateActionToolbar();

		Intent intent = getIntent();
		if (intent != null
				&& getIntent().getExtras() != null) {
			programID = intent.getStringExtra("programID");
			programName = intent.getStringExtra("programName");
			rewardPoints = intent.getDoubleExtra("rewardPoints", 0);
			fbExtraPoints = intent.getDoubleExtra("fbExtraPoints", 0);
			merchantID = intent.getStringExtra("merchantID");
			merchantName = intent.getStringExtra("merchantName");
			memberID = intent.getStringExtra("memberID");
			queue = intent.getIntExtra("queue", 0);
			transactionID = intent.getStringExtra("transactionID");
			// A default of -1 marks "no feedback offered", so a missing extra turns the rating
			// step off below.
			feedbackPoints = intent.getDoubleExtra("feedbackPoints", -1);
			countryIndex = intent.getStringExtra("countryIndex");
			outletID = intent.getStringExtra("outletID");

			// Negative points turn the rating step off; zero or positive keep it on. Example:
			// extra absent gives -1, so closing then performs a plain back.
			if (showRatingAfterGotit) {
				if (feedbackPoints < 0) {
					showRatingAfterGotit = false;
				} else if (feedbackPoints == (double) 0) {
					showRatingAfterGotit = true;
				} else if (feedbackPoints > (double) 0) {
					showRatingAfterGotit = true;
				}
			}
		}

		// Reset each time this screen is created; onResume reads it to choose between the enabled
		// and disabled feedback button.
		CommonUtil.TransactionFeedbackButtonEnable = true;

		initializeLayout();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onCreate on every return to the screen, so the feedback buttons follow the
		// current static flag value.
		if (showFeedbackButton) {
			if (CommonUtil.TransactionFeedbackButtonEnable) {
				mButtonFeedback.setVisibility(View.VISIBLE);
				mButtonFeedbackFalse.setVisibility(View.GONE);
			} else {
				mButtonFeedback.setVisibility(View.GONE);
				mButtonFeedbackFalse.setVisibility(View.VISIBLE);
			}
		} else {
			mButtonFeedback.setVisibility(View.GONE);
			mButtonFeedbackFalse.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void generateActionToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);

		toolbar.setTitle("");
		mTxtActivityTitle = findViewById(R.id.txtActivityTitle);
		mTxtActivityTitle.setText("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Routes the Up arrow through onBackPressed so it follows the same closePage logic as the
		// hardware back key.
		toolbar.setNavigationOnClickListener(view -> onBackPressed());
		
	}

	private void initializeLayout() {
		mLabelThankyou = (TextView) findViewById(R.id.labelThankyou);
		mLabelDesc = (TextView) findViewById(R.id.labelDesc);
		mTxtPoints = (TextView) findViewById(R.id.txtPoints);
		mLabelPointsEarned = (TextView) findViewById(R.id.labelPointsEarned);
		mLabelExtraPoints = (TextView) findViewById(R.id.labelExtraPoints);
		mButtonFacebook = (LinearLayout) findViewById(R.id.buttonFacebook);
		mButtonFacebookFalse = (LinearLayout) findViewById(R.id.buttonFacebookFalse);
		mButtonGotIt = (Button) findViewById(R.id.buttonGotIt);
		mLayoutShareFacebook = (LinearLayout) findViewById(R.id.layoutShareFacebook);
		
		mLabelExtraPointsRate = (TextView) findViewById(R.id.labelExtraPointsRate);
		mButtonFeedback = (LinearLayout) findViewById(R.id.buttonFeedback);
		mButtonFeedbackFalse = (LinearLayout) findViewById(R.id.buttonFeedbackFalse);
		mLabelFeedback = (TextView) findViewById(R.id.labelFeedback);
		mImgFeedback = (ImageView) findViewById(R.id.imgFeedback);

		mButtonFeedback.setVisibility(View.GONE);
		mButtonFeedbackFalse.setVisibility(View.GONE);
		mButtonFacebook.setVisibility(View.VISIBLE);
		mButtonFacebookFalse.setVisibility(View.GONE);

		mButtonGotIt.setOnClickListener(v -> {
            closePage();
        });

		// Sharing happens only when a selected program has a non-empty background image URL and
		// loadImage yields a bitmap; otherwise the tap does nothing.
		mButtonFacebook.setOnClickListener(v -> {			
			if (CommonUtil.SELECTEDPROGRAM != null && !StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
				Bitmap image = CommonUtil.SELECTEDPROGRAM.loadImage(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL());
				if (image != null) {
					sharePhotoToFbWall(image);
				}
			}
		});

		mButtonFeedback.setOnClickListener(v -> {
            navigateToFeedback();
        });
		
		mTxtActivityTitle.setText(programName);
		// Doubles print with a decimal part, so 5 points reads "You have received 5.0 points from
		// …" and the big number shows "5.0".
		mLabelDesc.setText("You have received " + rewardPoints +" points from " + merchantName);
		mTxtPoints.setText("" + rewardPoints);
		
		// Raises shared static flags on CommonUtil every time the layout is built.
		CommonUtil.CALLPNS = true;
		CommonUtil.REFRESHWALLETCONTENT = true;
		
		if (showFBButton) {
			mLayoutShareFacebook.setVisibility(View.VISIBLE);
			// The extra-points hint appears only for a positive bonus; with 0 the label is cleared
			// and removed from layout.
			if (fbExtraPoints > 0) {
				mLabelExtraPoints.setVisibility(View.VISIBLE);
				mLabelExtraPoints.setText("Earn extra " + fbExtraPoints +" points by sharing");
			} else {
				mLabelExtraPoints.setText("");
				mLabelExtraPoints.setVisibility(View.GONE);
			}
		} else {
			mLayoutShareFacebook.setVisibility(View.GONE);
		}
		
		if (showFeedbackButton) {
			// Same three-way split on feedbackPoints as in onCreate: negative hides everything,
			// zero shows the button without a bonus hint, positive adds the "Earn extra" text.
			if (feedbackPoints < 0) {
				mLabelExtraPointsRate.setVisibility(View.GONE);
				mButtonFeedback.setVisibility(View.GONE);
				showFeedbackButton = false;
			} else if (feedbackPoints == (double) 0) {
				mLabelExtraPointsRate.setVisibility(View.GONE);
				mButtonFeedback.setVisibility(View.VISIBLE);
				showFeedbackButton = true;
			} else if (feedbackPoints > (double) 0) {
				mLabelExtraPointsRate.setVisibility(View.VISIBLE);
				mLabelExtraPointsRate.setText("Earn extra " + feedbackPoints +" points by rate the service");
				mButtonFeedback.setVisibility(View.VISIBLE);
				showFeedbackButton = true;
			}
		} else {
			mButtonFeedback.setVisibility(View.GONE);
			mButtonFeedbackFalse.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a one-photo share; the callback is registered before show so the result, routed
	 * through onActivityResult, reaches it. If the dialog cannot show photo content, nothing is
	 * displayed and no callback fires.
	 */
	private void sharePhotoToFbWall(Bitmap image) {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
		com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<com.facebook.share.Sharer.Result>() {
            @Override
            public void onSuccess(com.facebook.share.Sharer.Result result) {
				// Only a confirmed share reports to the server and disables the share button;
				// cancel and error just show a toast and leave the button usable.
				fbPostStatusToServer();
				
				mButtonFacebook.setVisibility(View.GONE);
				mButtonFacebookFalse.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
				showToast("cancelled...");
            }

            @Override
            public void onError(FacebookException error) {
				showToast("Something went wrong...");
            }
        });
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        }
    }
	
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Treats any current access token as logged in; its permissions and expiry are not checked
	 * here.
	 */
	private boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }
	
	/**
	 * A null permission set counts as not containing the publish permission, so callers ask for it
	 * again.
	 */
	private boolean isSubsetOf(List< String > publish_permissions, Set<String> permissions){
        return permissions != null && permissions.containsAll(publish_permissions);
    }
	
	private void publishPermission() {
		// Starts the Facebook login flow asking for publish rights; its outcome comes back through
		// onActivityResult and the callback that publishPermissionResponses registers.
		LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
	}
	
	private void publishPermissionResponses() {
		LoginManager.getInstance().registerCallback(callbackManager,
		        new FacebookCallback<LoginResult>() {
		            @Override
		            public void onSuccess(LoginResult loginResult) {
		            	// On granted permission, posts to the user's feed with program details and
		            	// a recommendation message.
		            	Bundle postParams = new Bundle();                           
						// SELECTEDPROGRAM, its website and its image URL must be non-null here,
						// since trim and the getters are called on them directly.
						postParams.putString("link", Uri.parse(CommonUtil.SELECTEDPROGRAM.getMerchantWebsite().trim()).toString());
						postParams.putString("picture", Uri.parse(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL().trim()).toString());		            
			            postParams.putString("name", CommonUtil.SELECTEDPROGRAM.getMerchantName());
			            postParams.putString("description", CommonUtil.SELECTEDPROGRAM.getProgramTitle());
			            postParams.putString("caption", Uri.parse(CommonUtil.SELECTEDPROGRAM.getMerchantWebsite()).toString());
			            postParams.putString("message", "Hey there,\nI am recommending you to use the below mobile card/voucher to enjoy rewards." +
			            		"I have just received " + rewardPoints + " points from " + merchantName +
			            		".\nDownload from Google Play Store : https://links.example/android" +
			            		"\nDownload from Apple App Store : http://links.example/ios");		            
			            
			            final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), 
			            		"me/feed", postParams, HttpMethod.POST, null);                  
						final GraphRequest[] requests = {request};                 
			            // The Graph post runs asynchronously, so the server report and button swap
			            // below happen without waiting for its response.
			            final GraphRequestAsyncTask asynTaskGraphRequest = new GraphRequestAsyncTask(requests);
			            asynTaskGraphRequest.execute();

						fbPostStatusToServer();
			            
			            mButtonFacebook.setVisibility(View.GONE);
						mButtonFacebookFalse.setVisibility(View.VISIBLE);
			            
		            }

		            @Override
		            public void onCancel() {
		            }

		            @Override
		            public void onError(FacebookException exception) { 
		            }
		        });
	}

	/**
	 * Three paths: not logged in or lacking publish_actions both start the permission flow and
	 * post from its callback; otherwise the same feed post is built and sent at once.
	 */
	private void shareToFacebook() {
		if (!isLoggedIn()) {
			publishPermission();
			publishPermissionResponses();
		} else {
			Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
			List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
			if (!isSubsetOf(PUBLISH_PERMISSIONS, permissions)) {
				publishPermission();
				publishPermissionResponses();
			} else {
				Bundle postParams = new Bundle();                           
				postParams.putString("link", Uri.parse(CommonUtil.SELECTEDPROGRAM.getMerchantWebsite().trim()).toString());
				postParams.putString("picture", Uri.parse(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL().trim()).toString());		            
				postParams.putString("name", CommonUtil.SELECTEDPROGRAM.getMerchantName());
				postParams.putString("description", CommonUtil.SELECTEDPROGRAM.getProgramTitle());
				postParams.putString("caption", Uri.parse(CommonUtil.SELECTEDPROGRAM.getMerchantWebsite()).toString());
				postParams.putString("message", "Hey there,\nI am recommending you to use the below mobile card/voucher to enjoy rewards." +
						"I have just received " + rewardPoints + " points from " + merchantName +
						"\nDownload from Google Play Store : https://links.example/android" +
						"\nDownload from Apple App Store : http://links.example/ios");		            

				final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), 
						"me/feed", postParams, HttpMethod.POST, null);                  
				final GraphRequest[] requests = {request};                 
				final GraphRequestAsyncTask asynTaskGraphRequest = new GraphRequestAsyncTask(requests);
				asynTaskGraphRequest.execute();
				
				fbPostStatusToServer();

				mButtonFacebook.setVisibility(View.GONE);
				mButtonFacebookFalse.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reinitialises the SDK and replaces callbackManager, then shows a link-share dialog; the
	 * callback is registered on the new manager, which onActivityResult uses from then on.
	 */
	private void shareToFacebookOLD() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		
		ShareLinkContent content = new ShareLinkContent.Builder()
		        .setContentUrl(Uri.parse("http://rewards.example/"))
		        .setContentTitle("Sweet Rewards from " + merchantName)
				.setContentDescription("Awesome, I have just received " + rewardPoints + " points from " + merchantName)
		        .setImageUrl(Uri.parse("http://www.rewards.example/images/share_facebook.png"))
		        .build();

		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.show(content);
		
		shareDialog.registerCallback(callbackManager, new FacebookCallback< com.facebook.share.Sharer.Result >(){

			@Override
			public void onSuccess(com.facebook.share.Sharer.Result result) {
				fbPostStatusToServer();

	            mButtonFacebook.setVisibility(View.GONE);
				mButtonFacebookFalse.setVisibility(View.VISIBLE);

			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
			}			
			
		});
	}
	
	
	
	private void navigateToFeedback() {
		
        // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is added;
        // Android requires it outside an activity context.
        Intent intent = new Intent(context, TransactionFeedbackActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("countryIndex", countryIndex);
		intent.putExtra("programID", programID);
		intent.putExtra("programName", programName);
		intent.putExtra("merchantName", merchantName);
		intent.putExtra("memberID", memberID);
		intent.putExtra("transactionID", transactionID);
		intent.putExtra("feedbackPoints", feedbackPoints);
		intent.putExtra("outletID", outletID);
	
		context.startActivity(intent);

		// With the rating step on, this screen closes behind the feedback screen; otherwise it
		// stays in the back stack.
		if (showRatingAfterGotit) {
			finish();
		}
	}
	
	/**
	 * Runs only with a connection; it starts the task, then get() blocks the calling thread, which
	 * is the UI thread when reached from share callbacks, until the server answers.
	 */
	private void fbPostStatusToServer() {
		if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
			// The bonus is sent as text from the Double, e.g. 10 becomes "10.0".
			TransactionFBPostStatusAsyncTask transactionFBPostStatusAsyncTask = new TransactionFBPostStatusAsyncTask(countryIndex, programID, merchantID, memberID, ""+fbExtraPoints, outletID);
			String uri = ConsumerUrl.TRANSACTIONFBPOSTSTATUS_URL;
			transactionFBPostStatusAsyncTask.execute(uri);

			try {
				String res = transactionFBPostStatusAsyncTask.get();
				if(res!=null){
					ArrayList<String> resList = transactionFBPostStatusAsyncTask.getTaskResult(res);	
					// The first element is the status and the second the message; both outcomes
					// show that message in a one-button dialog, while a null reply shows the
					// generic server error.
					if(resList.get(0).equals("1") || resList.get(0).equalsIgnoreCase("true")){
						String message = resList.get(1);
						CommonUtil.AlertDialogOneButton(MemberTransactionActivity.this, message, getString(R.string.text_ok));
					}else{
						String message = resList.get(1);
						CommonUtil.AlertDialogOneButton(MemberTransactionActivity.this, message, getString(R.string.text_ok));
					}
				}else{
					CommonUtil.AlertDialogOneButton(MemberTransactionActivity.this, LayoutManagement.SERVER_ERROR, "OK");
				}

			} catch (Exception e) {
				Timber.e("fbPostStatusToServer: %s", e.getMessage());
			}
		}
	}
	
	@Override
	public void onBackPressed() {
        closePage();
	}

	/**
	 * Calls super.onBackPressed directly because this class's onBackPressed comes back here and
	 * would loop.
	 */
	private void closePage() {
		if (showRatingAfterGotit) {
			navigateToFeedback();
		} else {
			super.onBackPressed();
		}
	}
}
