/*
 * Shows one issue opened from a notification: onCreate reads USER_ID and ISSUE_ID from the intent,
 * checks connectivity and sends a notificationIssue request whose reply arrives in
 * requestFinished. Tapping the vote or comment count opens a dialog and sends listLikeById or
 * listCommentById, whose replies go to the same callback. The flag field tells requestFinished
 * which reply it is parsing (1 issue, 4 voters, 5 comments), so it is set before each request is
 * executed. progressOverlay and listvote, set by the dialog handlers, and issuelikes, read by
 * SpecialAdapter2, are the other state shared across these steps.
 */
package com.obnenia.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.R;
import com.obnenia.helper.ImageLoader;
import com.obnenia.helper.NetReachability;
import com.obnenia.helper.RequestReceiver;
import com.obnenia.helper.WebserviceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's CutPasteId check is suppressed because several fields below look up the same view ID
 * twice.
 */
@SuppressLint("CutPasteId")
public class NotificationDetailActivity extends Activity implements RequestReceiver {

	private ImageLoader imageLoader;
	/**
	 * issueimagepath stays null until the issue reply arrives; the image tap handler depends on
	 * catching that case.
	 */
	private String userId,issueimagepath;
	private String issueId;
	private ImageView imgPerson ,imgIssueList,imgPlayButton,imgPlayBtn;
	private ImageButton imgBackButton;
	private RelativeLayout progressOverlay = null;
	private TextView txtPersonName,countComment,countVote, txtIssueTime, txtIssueCategory,
			txtIssueTitle, txtAsignTo, txtIssueDescrptn,txtLikeCount,txtShareCount,txtCommentCount,txtWardNo;
	private ArrayList<HashMap<String, String>> issuelistarray = null;
	/**
	 * Rows for the voter or comment dialog, rebuilt from scratch on each list reply and read by
	 * position in SpecialAdapter2.getView.
	 */
	private ArrayList<HashMap<String, String>> issuelikes = null;
	private ListView  listvote = null;
	private String titles="";
	/**
	 * Selects how requestFinished parses the next reply: 1 for issue details (the initial value),
	 * 4 for voters, 5 for comments. It is never set back to 1, so after a dialog request it keeps
	 * 4 or 5.
	 */
	private int flag = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notificationdetail);
		issuelistarray = new ArrayList<HashMap<String, String>>();

		

		imgPerson = (ImageView) findViewById(R.id.imgListPerson); // displays
																	// user
																	// image
		txtPersonName = (TextView) findViewById(R.id.txtListPersonName); // display
																					// user
																					// name
		txtIssueTime = (TextView) findViewById(R.id.txtListIssueTime);
		txtIssueCategory = (TextView) findViewById(R.id.txtCatagoryIssue); // displays
																		// the
																		// catagory
																		// name
																		// of
																		// the
																		// issues
		txtIssueTitle = (TextView) findViewById(R.id.txttitleIssue); // displays
																	// the
																	// title
																	// of the
																	// issue
		txtIssueDescrptn = (TextView) findViewById(R.id.txtListIssue);

		txtAsignTo = (TextView) findViewById(R.id.asignedto);

		imgIssueList = (ImageView) findViewById(R.id.imgIssueList);
		// imgPlayBtn and imgPlayButton refer to the same view, as do countVote and txtLikeCount,
		// and countComment and txtCommentCount; the click listeners go on countVote and
		// countComment while requestFinished writes the labels through the other names.
		imgPlayBtn = (ImageView) findViewById(R.id.imgPlayButton);
		txtLikeCount = (TextView) findViewById(R.id.txtListLike);
		txtCommentCount = (TextView) findViewById(R.id.txtListComment);
		txtShareCount = (TextView) findViewById(R.id.txtListShare);
		txtWardNo=(TextView)findViewById(R.id.ward);
		imgPlayButton = (ImageView) findViewById(R.id.imgPlayButton);
		imgBackButton= (ImageButton) findViewById(R.id.backBtn);
		countVote = (TextView) findViewById(R.id.txtListLike);
		countComment = (TextView) findViewById(R.id.txtListComment);

		issuelikes = new ArrayList<HashMap<String, String>>();

		imgBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// getStringExtra returns null when an extra is absent, and that null is then passed on as
		// the request parameter.
		userId = getIntent().getStringExtra("USER_ID");
		issueId = getIntent().getStringExtra("ISSUE_ID");
		
		
		imageLoader = new ImageLoader(this);

		NetReachability net = new NetReachability(this);
		boolean netcheck = net.checkNetwrokRechablity();

		// Without a network the popup activity is started and no request is sent, so the views
		// keep their layout defaults and this screen stays open beneath the popup.
		if (!netcheck) {
			Intent i = new Intent(this, NetworkPopupActivity.class);
			startActivity(i);
		} else {
			WebserviceHelper helper = new WebserviceHelper(this);
			helper.addParam("action", "notificationIssue");
			helper.addParam("userid", userId);
			helper.addParam("issueid", issueId);
			
			// The reply reaches requestFinished while flag is still 1, so it is parsed as issue
			// details.
			helper.execute(helper.buildUrl());
		}

		imgIssueList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 try {
					 // Example: "clip.mp4" has length 8, substring(5, 8) is "mp4", so it opens in
					 // a video player; any other ending goes to PreviewActivity as an image. A
					 // null path (tapped before the reply) or one shorter than three characters
					 // throws and is swallowed, so the tap does nothing.
					 int len = issueimagepath.length();
					 if(issueimagepath.substring(len - 3, len).equals("mp4")){
						 Intent videoIntent = new Intent(Intent.ACTION_VIEW);
						 videoIntent.setDataAndType(Uri.parse(issueimagepath), "video/*");
						 startActivity(videoIntent);
					 }
					 else{
						 Intent i = new Intent(NotificationDetailActivity.this, PreviewActivity.class);
						 i.putExtra("previewtype", "image");
						 i.putExtra("url",issueimagepath );
						 startActivity(i);
					 }
				} catch (NullPointerException | StringIndexOutOfBoundsException e) {}
				
			}
		});
		countVote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The label is built in requestFinished as likes + " Vote", so a count of 0 shows
				// a toast instead of opening the dialog.
				if(txtLikeCount.getText().equals("0 Vote")){
					Toast.makeText(NotificationDetailActivity.this, "Not Voted yet",Toast.LENGTH_SHORT).show();
				}
				else{
				final Dialog dialog = new Dialog(NotificationDetailActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(R.layout.listvote);
				// progressOverlay and listvote point into this dialog so requestFinished can fill
				// its list and hide the spinner when the reply arrives; opening another dialog
				// before that reply replaces both references.
				progressOverlay = (RelativeLayout) dialog.findViewById(R.id.ppp);
				progressOverlay.setVisibility(View.VISIBLE);
				listvote = (ListView) dialog.findViewById(R.id.title_issue);
				TextView heading = (TextView) dialog.findViewById(R.id.txtDailogTitle);
				heading.setText("Voter List");
				titles = "Vote List";
		
				NetReachability net = new NetReachability(NotificationDetailActivity.this);
				boolean netcheck = net.checkNetwrokRechablity();
		
				if (!netcheck) {
					Intent i = new Intent(NotificationDetailActivity.this,NetworkPopupActivity.class);
					startActivity(i);
				} else {
		
					// Set before execute so the reply is parsed as a voter list.
					flag = 4;
					WebserviceHelper helper = new WebserviceHelper(NotificationDetailActivity.this);
					helper.addParam("action", "listLikeById");
					helper.addParam("id", issueId);
					
					helper.execute(helper.buildUrl());
				}
				// The dialog is shown even when offline, with its progress overlay still visible.
				dialog.show();
				}

			}
		});

		countComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Matches the comments + " Comment" label written in requestFinished.
				if(txtCommentCount.getText().equals("0 Comment")){
					Toast.makeText(NotificationDetailActivity.this, "Not Commented yet",Toast.LENGTH_SHORT).show();
				}
				else{
				final Dialog dialog = new Dialog(NotificationDetailActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(R.layout.listvote);
				titles=" ";
				progressOverlay = (RelativeLayout) dialog.findViewById(R.id.ppp);
				progressOverlay.setVisibility(View.VISIBLE);
				listvote = (ListView) dialog.findViewById(R.id.title_issue);
		
				TextView heading = (TextView) dialog.findViewById(R.id.txtDailogTitle);
				heading.setText("Comments");
		
				NetReachability net = new NetReachability(NotificationDetailActivity.this);
				boolean netcheck = net.checkNetwrokRechablity();
		
				if (!netcheck) {
					Intent i = new Intent(NotificationDetailActivity.this,NetworkPopupActivity.class);
					startActivity(i);
				} else {
		
					// Makes requestFinished parse the reply as comments, which carry a comment
					// text column.
					flag = 5;
					showDialog(0);
		
					WebserviceHelper helper = new WebserviceHelper(NotificationDetailActivity.this);
					helper.addParam("action", "listCommentById");
					helper.addParam("id",issueId);
				
					helper.execute(helper.buildUrl());
		
				}
				dialog.show();
				}

			}

		});

	}

	/**
	 * SimpleAdapter binds the name, date and, for comments, the text by key; getView adds the
	 * row's user picture, taken from issuelikes at the same position, which is the list the
	 * adapter was built from.
	 */
	public class SpecialAdapter2 extends SimpleAdapter {

		ImageLoader imageLoader = new ImageLoader(getApplicationContext());

		public SpecialAdapter2(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			TextView view1 = (TextView) view.findViewById(R.id.txt_comment);
			ImageView userimage = (ImageView) view.findViewById(R.id.userimage);
			ImageButton button = (ImageButton) view.findViewById(R.id.edit);
			imageLoader.DisplayImage(issuelikes.get(position).get("image_url"),userimage, "", null);
			return view;

		}

	}

	/**
	 * Only prints issuelistarray; it updates no views.
	 */
	public void showissueList() {
		System.out.println("position----" + issuelistarray);

	}

	/**
	 * Expected shape: an object with array "W". Element 0 holds "Status", and the records start at
	 * index 1. Any parse error or missing key is printed, and the views stay as they were, but for
	 * the progress overlay of an open vote or comment dialog, which is hidden.
	 */
	public void requestFinished(String result) {
		System.out.println("REqstfinidh" + result);
		
			JSONArray res;
			try {
				res = new JSONObject(result).getJSONArray("W");
			
			String status = res.getJSONObject(0).getString("Status");

			// Issue reply: each record from index 1 onward overwrites the same views, so with
			// several records the last one is what shows; a true status with only the status
			// element changes nothing.
			if (flag == 1) {
				if (status.equalsIgnoreCase("true")) {
					if (res.length() > 1) {
						for (int i = 1; i < res.length(); i++) {

							JSONObject json_data = res.getJSONObject(i);
							txtPersonName.setText(json_data.getString("name")
									+ " " + json_data.getString("lastname"));
							txtIssueTime.setText(json_data.getString("created_date"));
							txtIssueCategory.setText(json_data
									.getString("cat"));
							txtIssueTitle.setText(json_data
									.getString("title"));
							txtAsignTo.setText(json_data
									.getString("assignto"));
							txtIssueDescrptn.setText(json_data
									.getString("description"));
							txtCommentCount.setText(json_data
									.getString("comments")+ " Comment");
							txtLikeCount.setText(json_data
									.getString("likes")+ " Vote");
							txtShareCount.setText(json_data
									.getString("share")+ " Share");
							// Example: a ward_no of 12 is shown as "Ward-12".
							txtWardNo.setText("Ward-"+json_data.getString("ward_no"));
							
							final String personimagepath = json_data
									.getString("user_image");
							
							issueimagepath = json_data.getString("image_url");
							
				try {
					
					try {
		

						// With no issue image both the picture and the play button are hidden; the
						// loader is still called, passing the person image path and view along
						// with the placeholder name.
						if (issueimagepath.equals("")) {

							imgPlayButton.setVisibility(View.GONE);
							imgIssueList.setVisibility(View.GONE);

							imageLoader.DisplayImage("noimage.gif",
									imgIssueList, personimagepath, imgPerson);
						} else {

							
						
							int len = issueimagepath.length();
							System.out.println("1111"
									+ personimagepath
									+ "----"
									+ issueimagepath
											.substring(len - 3, len));
							// For an .mp4 issue the play button is shown, and the thumbnail comes
							// from video_url when it is non-empty, otherwise from image_url
							// itself.
							if (issueimagepath.substring(len - 3, len)
									.equals("mp4")) {
								imgPlayButton.setVisibility(View.VISIBLE);
								imgIssueList.setVisibility(View.VISIBLE);
								String videoUrl = json_data
										.getString("video_url");
								if (videoUrl == null) {
									videoUrl = "";
								}
								if (!videoUrl.equals("")) {
									
									System.out
											.println("tttttttttttttttttttttttt"
													+ videoUrl.length());
									imageLoader.DisplayImage(videoUrl,
											imgIssueList, personimagepath,
											imgPerson);

								} else {
									
									System.out
											.println("ppppppppppppppppppp"
													+ videoUrl.length());
									imageLoader
											.DisplayImage(issueimagepath,
													imgIssueList,
													personimagepath, imgPerson);
								}
							} else {
								imgPlayButton.setVisibility(View.GONE);
								imgIssueList.setVisibility(View.VISIBLE);
								imageLoader.DisplayImage(issueimagepath,
										imgIssueList, personimagepath,
										imgPerson);
							
							}

						}

					} catch (StringIndexOutOfBoundsException e) {

					}

				} catch (NullPointerException e1) {
					e1.printStackTrace();
				}
				
						}
					}
				} else {
					// Any status other than "true", compared case-insensitively, shows a toast and
					// closes this screen.
					Toast.makeText(this,
							 "No issue found", Toast.LENGTH_LONG).show();
					finish();
				}
			} else if (flag == 5) {
				// Comment list reply: old rows are dropped first so reopening the dialog does not
				// append duplicates.
				issuelikes.clear();

				JSONObject json = new JSONObject(result);
				// A false status only hides the spinner and leaves the list empty.
				if (status.equals("false")) {
					progressOverlay.setVisibility(View.GONE);

				} else if (status.equals("true")) {
					for (int i = 1; i < res.length(); i++) {
						HashMap<String, String> issuelike = new HashMap<String, String>();
						JSONObject json_data = res.getJSONObject(i);

						issuelike.put("name",
								json_data.getString("name") + " "
										+ json_data.getString("lastname"));
						issuelike.put("created_on",
								json_data.getString("created_date"));
						issuelike.put("userid", json_data.getString("userid"));
						issuelike.put("commentid", json_data.getString("id"));
						issuelike.put("comment",
								json_data.getString("comment"));
						issuelike.put("image_url",
								json_data.getString("image_url"));
						issuelikes.add(issuelike);

					}

					SpecialAdapter2 adapter2 = new SpecialAdapter2(NotificationDetailActivity.this, issuelikes,
							R.layout.commentitem, new String[] { "name",
									"created_on", "comment" }, new int[] {
									R.id.username, R.id.datetime, R.id.txt_comment });
					listvote.setAdapter(adapter2);
					progressOverlay.setVisibility(View.GONE);
				}
			} else if (flag == 4) {
				// Voter list reply: same row layout as comments but without comment text, and the
				// date is read from created_on rather than created_date.
				issuelikes.clear();

				if (status.equals("false")) {
					progressOverlay.setVisibility(View.GONE);

				} else if (status.equals("true")) {
					System.out.println("res =" + res.length());
					for (int i = 1; i < res.length(); i++) {
						HashMap<String, String> issuelike = new HashMap<String, String>();
						JSONObject json_data = res.getJSONObject(i);

						issuelike.put("name",
								json_data.getString("name") + " "
										+ json_data.getString("lastname"));
						issuelike.put("created_on",
								json_data.getString("created_on"));
						issuelike.put("image_url",
								json_data.getString("image_url"));
						issuelikes.add(issuelike);

					}

					SpecialAdapter2 adapter2 = new SpecialAdapter2(NotificationDetailActivity.this, issuelikes,
							R.layout.commentitem, new String[] { "name",
									"created_on" }, new int[] { R.id.username,
									R.id.datetime });
					listvote.setAdapter(adapter2);
					progressOverlay.setVisibility(View.GONE);
				}

			}
			} catch (Exception e) {
				e.printStackTrace();
				// An open vote or comment dialog stops its progress overlay.
				if (progressOverlay != null)
					progressOverlay.setVisibility(View.GONE);
			}

			
		

	}

	}
