/*
 * Shows a full-screen swipeable help guide whose pages depend on the "UserType" value stored in
 * the "Image" shared preferences: "user" gets the ten layouts in userPages and "leader" gets the
 * eight in leaderPages. ViewPagerAdapter inflates the layout for each position, adds it to the
 * pager and, on page 0, fills two text views with HTML containing tappable links. Closing through
 * either the back key or Downbutton goes through finish1, so both exits play the slide-down
 * animation.
 */
package com.obnenia.help;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnenia.R;

public class HelpMeActivity extends Activity 
{
	ImageButton downbutton;
	SharedPreferences prefs;
	/**
	 * Read once in onCreate. The adapter calls equals on it for every count and page, so it must
	 * be non-null by the time the pager is set up.
	 */
	String UserType=null;
	/**
	 * The array lengths (10 and 8) match the counts returned by getCount, because each page
	 * position indexes these arrays directly.
	 */
	int[] userPages={R.layout.curl_page_0,R.layout.curl_page_1,R.layout.curl_page_2,R.layout.curl_page_3,R.layout.curl_page_4,R.layout.curl_page_7,R.layout.curl_page_8,R.layout.cur,R.layout.curl_page,R.layout.curl_page_6};
	int[] leaderPages={R.layout.curl_page_0,R.layout.curl_page_2_edit,R.layout.curl_page_2_leader,R.layout.curl_page_4_issue,R.layout.curl_page_myissue,R.layout.curl_page_4_leader,R.layout.curl_friend_list,R.layout.curl_page_5_leader};	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The window feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curl_page_main);
		prefs = getSharedPreferences("Image", MODE_PRIVATE);
		UserType=prefs.getString("UserType",null);
		
		
		System.out.println("USERTYPE"+UserType);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		
		final ViewPager myPager = (ViewPager) findViewById(R.id.viewpager);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
		
	}
	/**
	 * Ignores the clicked view and closes through finish1.
	 */
	public void Downbutton(View v)
	{
	
		finish1();
	}
	public void finish1()
	{
		// The transition is overridden after finish so the exit uses the slide-down pair instead
		// of the default animation.
		finish();
		overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
	}
	@Override
	 public void onBackPressed() 
	 {
		finish1(); 
	 }

	    public class ViewPagerAdapter extends PagerAdapter 
	    {

			@Override
			public int getCount() 
			{
				// The two checks are independent, and a type other than "leader" or "user" leaves
				// the count at 0, so the pager shows no pages.
				int ret=0;
				if(UserType.equals("leader"))
					ret =8;
				if(UserType.equals("user"))
					ret =10;
				return ret;
			}

	        
			
	        @Override
	         
	        public Object instantiateItem(View container, int position)  
	        {
				LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				System.out.println("QWWWWWWW"+position);
				
				View view = null;
				if(UserType.equals("user"))
				{
					System.out.println("yyyyy1111"+position);
				try {
													
									
						// The page is inflated without a parent and then inserted into the pager.
						// The same view is returned below and serves as the page's key object.
						view = inflater.inflate(userPages[position], null);
						((ViewPager) container).addView(view, 0);
									
						// Only page 0 gets extra content; every other position just shows its
						// static layout.
						switch(position) {
						
		               case 0:
		            	   TextView companys = (TextView) view.findViewById(R.id.textViewcom);
		            	   String text = "This app is conceptualized by <font color=#000000><b>Sample Labs</b></font> which is a growing Startup " +
		           				"primarily deals with the innovative products and services. <br>Website:- <font color=#3a00f4><a "
		            	   		+ "href=http://sample-labs.example>http://sample-labs.example</a></font>";
		            	   // Without this movement method the anchors in the HTML would render but
		            	   // would not respond to taps.
		            	   companys.setMovementMethod(LinkMovementMethod.getInstance());
		   					companys.setText(Html.fromHtml(text));
		   					
		   					TextView info = (TextView) view.findViewById(R.id.textView10);
		                	   String infoText = "Currently Janta Choupal is available for android soon we will be launching iOS version also. " +
		           				"For elected representatives we have given web interface apart from mobile app for detailed view of issues. " +
		           				"If things goes our way we will expand web interface for common users also."
		            	   		+ "<br>Website:- <font color=#3a00f4><a "
			            	   		+ "href=http://www.app-home.example>http://www.app-home.example</a></font>";
		            	   info.setMovementMethod(LinkMovementMethod.getInstance());
			   				info.setText(Html.fromHtml(infoText));
		            	   break;
		                   
		               
		               default :
		               break;
						}
						
						}		
				
				catch(Exception ex)
		        { 
		        }
					
				}
				// Mirrors the user branch but indexes leaderPages, so positions 0 to 7 map to the
				// leader layouts.
				if(UserType.equals("leader")){
				
					System.out.println("yyyyy2222"+position);
					
					try {
				
							view = inflater.inflate(leaderPages[position], null);
							((ViewPager) container).addView(view, 0);
						   switch(position) {
		                       
		                       case 0:
		                    	   TextView companys = (TextView) view.findViewById(R.id.textViewcom);
		                    	   String text = "This app is conceptualized by <font color=#000000><b>Sample Labs</b></font> which is a growing Startup " +
		                   				"primarily deals with the innovative products and services. <br>Website:- <font color=#3a00f4><a "
		                    	   		+ "href=http://sample-labs.example>http://sample-labs.example</a></font>";
		                    	   companys.setMovementMethod(LinkMovementMethod.getInstance());
		           					companys.setText(Html.fromHtml(text));
		           					
		           					TextView info = (TextView) view.findViewById(R.id.textView10);
		                        	   String infoText = "Currently Janta Choupal is available for android soon we will be launching iOS version also. " +
		                   				"For elected representatives we have given web interface apart from mobile app for detailed view of issues. " +
		                   				"If things goes our way we will expand web interface for common users also."
		                    	   		+ "<br>Website:- <font color=#3a00f4><a "
		        			            	   		+ "href=http://www.app-home.example>http://www.app-home.example</a></font>";
		                    	   info.setMovementMethod(LinkMovementMethod.getInstance());
		        		   				info.setText(Html.fromHtml(infoText));
		                    	   
		                    	   break;
		                       
		                      
		                       default :
		                       break;
		                       }
					} 
						catch(Exception ex)
						{ 
						}
						
						}
					return view;
					}

			
			@Override
	         
	        public void destroyItem(View container, int position, Object view) {
	        	((ViewPager) container).removeView((View) view);
	        }


	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	                // An identity comparison is enough because the key object is the page view.
	                return view == ((View) object);
	        }


			@Override
			public Parcelable saveState() {
				// Returning null means the adapter keeps no state of its own when the pager saves
				// its state.
				return null;
			}
	    
	    }
			
	
}
