/*
 * A modal consent dialog like the first variant, built from a second asset layout, with a
 * landscape width tied to the screen height and an image asset as the default positive button. The
 * constructor records the screen size from the host Activity. onCreate inflates and sizes the
 * view, then runs initView, refreshView and initEvent in that order, and show() runs refreshView
 * again so later setter values take effect. The two bracketed document names in the agreement line
 * become clickable links. The positive callback requires the checked agreement box, and the back
 * key finishes the host Activity.
 */
package com.ixtenex.tojclobmx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenex.McSdkManager;
import com.ixtenex.ui.Callback;

import java.io.IOException;
import java.io.InputStream;

public class AgreementDialog2 extends Dialog {

    private TextView titleTv;
    private TextView messageTv;
    private ImageView imageIv;
    private String message;
    private String negtive;
    private Button positiveBn;
    private String positive;
    private String title;
    public OnClickBottomListener onClickBottomListener;
    private Button negtiveBn;
    private View columnLineView;
    private TextView agreeText;
    /**
     * Must contain both 《用户服务协议》 and 《隐私政策》 exactly, since addTextClick places each link at the
     * first occurrence of that text.
     */
    private String agreeTextContent = "阅读并同意《用户服务协议》和《隐私政策》";
    /**
     * -1 means no icon, and refreshView then hides the ImageView.
     */
    private int imageResId=-1;
    /**
     * When true, refreshView hides the negative button and its divider.
     */
    private boolean isSingle = false;
    private CheckBox chkagree;
    /**
     * Appended to the toast shown when the positive button is pressed without the box checked.
     */
    String gametype="游戏";

	/**
	 * Set once in the constructor and used for the dialog and scroll area sizes; the context must
	 * be an Activity for the casts to succeed.
	 */
	private int screenWidth ;
	private int screenHeight ;
    private Context actContext;
    public AgreementDialog2(Context context) {
        super(context);
        this.actContext = context;
		screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth();
		screenHeight = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();
    }
    
    /**
     * Root of the inflated asset layout, searched by every tag lookup in initView.
     */
    View lay ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lay = getAssetsLayout("res/layout/common_dialog_layout_sdk_2.xml");
        //去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(lay);
		FrameLayout.LayoutParams vlp;
        // In landscape the width follows the height, e.g. 1920x1080 gives 1350; in portrait it is
        // the full width.
        if(screenWidth>screenHeight){
        	vlp = new FrameLayout.LayoutParams(
					(screenHeight*5/4),
					ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
        	vlp = new FrameLayout.LayoutParams(
					(screenWidth),
					ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        vlp.gravity=Gravity.CENTER;
		lay.setLayoutParams(vlp);
		
        // Outside touches cannot close the dialog, so only the buttons and the back key lead away
        // from it.
        setCanceledOnTouchOutside(false);
        //初始化界面控件
        initView();
        //刷新界面
        refreshView();
        //初始化界面控件的事件
        initEvent();
        // Back finishes the host Activity instead of just dismissing, and returns true to consume
        // the key; the listener sees both the press and the release.
        this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				System.out.println("keyCode:"+keyCode);
				 if (keyCode == KeyEvent.KEYCODE_BACK) {
					 System.out.println("KEYCODE_BACK:");
					((Activity)actContext).finish();
		            	return true;
		            } else {
		            	return false; //默认返回 false
		            }
				}
		});
    }
    
    
    /**
     * Opens the binary XML at "assets/" plus filename and inflates it with no parent; on any
     * exception it prints the trace and returns null.
     */
    public View getAssetsLayout(String filename){
    	AssetManager am = actContext.getResources().getAssets();
		XmlResourceParser parser;
		try {
			parser = am.openXmlResourceParser("assets/"+filename);
			LayoutInflater inflater = (LayoutInflater) actContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View inflate = inflater.inflate(parser,null);
			parser.close();
			return  inflate;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * Returns the first view under viewGroup carrying the given tag, or null.
     */
    public View getViewByTag(View viewGroup,Object tag){
    	return viewGroup.findViewWithTag(tag);
    }
    
    /**
     * Resolves a resource id by name and type in this app's package; getIdentifier returns 0 if
     * nothing matches.
     */
    public static int getResId(Context actContext,String name,String defType){
    	return actContext.getResources().getIdentifier(name, defType, actContext.getPackageName());
    }
    
    /**
     * Read when the positive button is clicked, so no refresh is needed after changing it.
     */
    public void setDialogGameType(String gameType){
  		gametype=gameType;
  	}

    /**
     * With no listener set, a positive click does nothing, not even the toast.
     */
    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                	if(chkagree.isChecked()){
             			   onClickBottomListener.onPositiveClick();
                	}else{
                		Toast.makeText(actContext, "您需要勾选同意才能进入"+gametype, Toast.LENGTH_LONG).show();
                	}
                }
            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (onClickBottomListener != null) {
           			   onClickBottomListener.onNegtiveClick();
                }
            }
        });

    }

    /**
     * Called from onCreate and again from show(); an empty message keeps whatever text the layout
     * already had.
     */
    private void refreshView() {
        //如果用户自定了title和message
        if (!TextUtils.isEmpty(title)) {
        	titleTv.setText(title);
        	titleTv.setVisibility(View.VISIBLE);
        }else{
        	titleTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }

        if (!TextUtils.isEmpty(agreeTextContent)) {
        	agreeText.setText(agreeTextContent);
        }
        
        //如果设置按钮的文字
        if (!TextUtils.isEmpty(positive)) {
            positiveBn.setText(positive);
        } else {
        	// With no positive text set, the button gets the agree.png asset as its background
        	// instead of a label.
        	Bitmap agreeImage = getImageFromAssetsFile(actContext,"agree.png");
            positiveBn.setBackground(new BitmapDrawable(agreeImage));
        }

        if (!TextUtils.isEmpty(negtive)) {
            negtiveBn.setText(negtive);
        } else {
        	System.out.println(McSdkManager.getInstance().umChannel);
        	// Default negative label by channel prefix: "XM" gives 退出, "OPPO" gives 拒绝, anything
        	// else gives 不同意.
        	if(McSdkManager.getInstance().umChannel.startsWith("XM")){
        		negtiveBn.setText("退出");
        	}else if(McSdkManager.getInstance().umChannel.startsWith("OPPO")){
        		negtiveBn.setText("拒绝");
        	}else{
        		negtiveBn.setText("不同意");
        	}
        	
        }

        //如果设置图标
        if (imageResId!=-1) {
        	imageIv.setImageResource(imageResId);
            imageIv.setVisibility(View.VISIBLE);
        }else{
        	imageIv.setVisibility(View.GONE);
        }

        //如果只设置一个按钮
        if (isSingle) {
            columnLineView.setVisibility(View.GONE);
            negtiveBn.setVisibility(View.GONE);
        }else {
        	negtiveBn.setVisibility(View.VISIBLE);
        	columnLineView.setVisibility(View.VISIBLE);
        }

        
        // Rebuilt from agreeTextContent on each refresh, so spans from earlier calls do not
        // accumulate.
        SpannableStringBuilder style=new SpannableStringBuilder();
    	
    	style.append(agreeTextContent);
    	addTextClick(style,"《隐私政策》",new Callback() {
			@Override
			public void doCallBack() {
				 McSdkManager.getInstance().ysxy(actContext);
			}
		});
    	addTextClick(style,"《用户服务协议》",new Callback() {
			@Override
			public void doCallBack() {
				McSdkManager.getInstance().yhxy(actContext);
			}
		});
    	
    }
    
    /**
     * Searches agreeText's current string, which refreshView has just set to agreeTextContent, and
     * spans the same range in style. For this text, 《隐私政策》 gives start 14 and end 20, and 《用户服务协议》
     * gives 5 to 13.
     */
    public void addTextClick(SpannableStringBuilder style,String text,final Callback cb){
    	System.out.println(agreeText.getText().toString());
        int start = agreeText.getText().toString().indexOf(text); // 第一个出现的位置 
        int end = start + text.length();
        ClickableSpan clickableSpan = new ClickableSpan() {
	        @Override
	        public void onClick(View widget) { 		  
	        		
	        	cb.doCallBack();
	        }
	    };
	    style.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
	    agreeText.setText(style); // 设置给原有的TextView
	    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);

		style.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    // Without LinkMovementMethod, taps would never reach the ClickableSpan.
	    agreeText.setMovementMethod(LinkMovementMethod.getInstance());
	    agreeText.setText(style);
    }
    
    
    /**
     * super.show() runs onCreate on the first call, so the views are bound before refreshView uses
     * them.
     */
    @Override
    public void show() {
        super.show();
        refreshView();
    }

    /**
     * Each tag must exist in the asset layout, or its field stays null.
     */
    private void initView() {
    	 negtiveBn = (Button)getViewByTag(lay,"negtive_sdk");
         positiveBn = (Button)getViewByTag(lay,"positive_sdk");
         titleTv = (TextView)getViewByTag(lay,"title_sdk");
         messageTv = (TextView)getViewByTag(lay,"message_sdk");
         imageIv = (ImageView)getViewByTag(lay,"image_sdk");
         columnLineView =getViewByTag(lay,"column_line_sdk");
         agreeText = (TextView)getViewByTag(lay,"agree_text");
         FrameLayout scrollTextView = (FrameLayout)getViewByTag(lay,"scrollTextView_sdk");
         chkagree= (CheckBox)getViewByTag(lay, "agree_CheckBox");
         String config = McSdkManager.getInstance().getAssetFile(actContext, "config.txt");
    	 String checkAgree = McSdkManager.getInstance().getStr(config, "Check_Agree", "<string>", "</string>");
    	 // Check_Agree "0" pre-checks and hides the box so the positive button works at once; any
    	 // other value shows it unchecked.
    	 if(checkAgree.equals("0")){
    		 chkagree.setChecked(true);
    		 chkagree.setVisibility(View.GONE);
    	 }else{
    		 chkagree.setChecked(false);
    		 chkagree.setVisibility(View.VISIBLE);
    	 }
        FrameLayout.LayoutParams vlp;
         // Landscape uses 9/8 of the height by a fifth of it, e.g. 1215x216 on 1920x1080; portrait
         // uses four fifths of the width by a third of the height, e.g. 864x640 on 1080x1920.
         if(screenWidth>screenHeight){
        	 vlp = new FrameLayout.LayoutParams(
 					(screenHeight*9/8),
 					(screenHeight*1/5));
         }else{
        	 vlp = new FrameLayout.LayoutParams(
 					(screenWidth*4/5),
 					(screenHeight*1/3));
         }
         vlp.gravity=Gravity.CENTER;
         scrollTextView.setLayoutParams(vlp);
         
         
    }
    
    /**
     * Returns null when the asset cannot be opened or its bytes do not decode as an image.
     */
    public Bitmap getImageFromAssetsFile(Context context,String fileName)  
    { 
    	Bitmap image = null; 
        AssetManager am = context.getResources().getAssets();  
        try 
        { 
        	InputStream is = am.open(fileName); 
            image = BitmapFactory.decodeStream(is); 
            is.close();  
        }
        catch (IOException e)  
        { 
        	e.printStackTrace();  
        } 
        return image; 
    } 


    public AgreementDialog2 setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * onPositiveClick fires only while the box is checked; onNegtiveClick fires on every negative
     * click.
     */
    public interface OnClickBottomListener {
        /**
         * 点击确定按钮事件
         */
        public void onPositiveClick();
        /**
         * 点击取消按钮事件
         */
        public void onNegtiveClick();
    }

    public String getMessage() {
        return message;
    }

    /**
     * Setters store values only; the views update at the next refreshView, at the latest on
     * show().
     */
    public AgreementDialog2 setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public AgreementDialog2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPositive() {
        return positive;
    }

    public AgreementDialog2 setPositive(String positive) {
        this.positive = positive;
        return this;
    }
    public String getNegtive() {
        return negtive;
    }

    public AgreementDialog2 setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public AgreementDialog2 setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    /**
     * Pass -1 to hide the icon.
     */
    public AgreementDialog2 setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }


}
