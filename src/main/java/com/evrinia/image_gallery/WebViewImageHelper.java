package com.evrinia.image_gallery;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evrinia.appState.AppPreferences;

/**
 * Helper for managing images in the {@link WebView}.
 * 
 *
 */
public class WebViewImageHelper {
	
	public static final String VIEWPORT_TAG = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" />";
	public static final String BODY_TAG = "<body>";
	public static final String FIGURE_CAPTION = "<figure><figcaption><p>%s</p></figcaption></figure>";
	public static final String BODY_TAG_CLASS = "<body class=\"Standard\">";
	
	/**
	 * resize fits the element with id "image" inside maxWidth by maxHeight, keeping its aspect
	 * ratio, then pads its top to centre it vertically. For example, 800x600 into 400x600 scales
	 * by 0.5 to 400x300, with top padding (600-300)/2 = 150. Smaller images are never enlarged,
	 * and zero or missing limits change nothing.
	 */
	private static final String SCRIPT = "<script type=\"text/javascript\">function resize(which, maxWidth, maxHeight) {"+
					   "var elem = document.getElementById(which);"+
					   "if (elem == undefined || elem == null) return false;"+
					   "var text = \"\";"+
					   "var diff = 1;"+
					   "var widthAux = 0;"+
					   "var heightAux = 0;"+
					   "if ((maxWidth == 0) || (maxWidth == undefined)) return;"+
					   "if ((maxHeight == 0) || (maxHeight == undefined)) return;"+
					   "if(elem.height > maxHeight){"+
					   "diff = 1; widthAux = 0; heightAux = 0;"+
					   "diff = maxHeight/elem.height;"+
					   "heightAux = maxHeight;"+
					   "widthAux = elem.width*diff;"+
					   "if(widthAux > maxWidth){"+
					   "diff = maxWidth/widthAux;"+
					   "elem.width = maxWidth;"+
					   "elem.height = heightAux*diff;"+
					   "}else{"+
					   "elem.width = widthAux;"+
					   "elem.height = heightAux;"+
					   "}"+
					   "}else{"+
					   "if(elem.width > maxWidth){"+
					   "diff = 1; widthAux = 0; heightAux = 0;"+
					   "diff = maxWidth/elem.width;"+
					   "widthAux = maxWidth;"+
					   "heightAux = elem.height*diff;"+
					   "if(heightAux > maxHeight){"+
					   "diff = maxHeight/heightAux;"+
					   "elem.height = maxHeight;"+
					   "elem.width = widthAux* diff;"+
					   "}else{"+
					   "elem.width = widthAux;"+
					   "elem.height = heightAux;"+
					   "}"+
					   "}"+
					   "}"+
					   "var topMargin = (maxHeight - elem.height) / 2;"+
					   "var padding = \"padding-top:\" + topMargin.toString();"+
					   "elem.setAttribute(\"style\", padding.toString());"+
					   "}"+
					   "function resizeImage(which) {resize(which, window.innerWidth, window.innerHeight);} </script>";

	private static final String CAPTIONHTML ="<html><head></head><body> %s </body></html>";
	
	private static final String IMAGEHTML = "<html><head>"
			+ "%s"
			+ "</head><body style='text-align: center; margin: 0;'>"
			+ "<div>"
			+ "<img id=\"image\" src='%s'/>"
			+ "</div> "+ SCRIPT + "</body></html>";
	
	
	
	/**
	 * 
	 * @param 	imageUrl, the image URL
	 * @return 	a formatted HTML string to be loaded in the WebView
	 */
	public static String getImageHtml(String imageUrl){
		String imageHTML;
		// Encoding quotes and angle brackets keeps the URL inside the src attribute. A null
		// imageUrl is formatted as the text "null".
		String encodedUrl = imageUrl == null ? null : TextUtils.htmlEncode(imageUrl);
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
			imageHTML = String.format(IMAGEHTML, "", encodedUrl);
		}else{
			// Below API 19 the viewport meta tag is added to the head
			imageHTML = String.format(IMAGEHTML, VIEWPORT_TAG, encodedUrl);
		}
		
		return imageHTML;
	}
	
	/**
	 * getCaptionHtml
	 * @param 	caption string
	 * @return 	a formatted HTML string to be loaded in the WebView
	 */
	public static String getCaptionHtml(String caption){
		return String.format(CAPTIONHTML, caption);
	}

	/**
	 * getFigureCaption enclose the caption string
	 * @param 	caption -> caption string
	 * @return 	String with format
	 */
	public static String getFigureCaption(String caption){
		return String.format(FIGURE_CAPTION, caption);
	}

	/**
	 * getFinalCaption method that join custom css with basic css stylesheet and caption
	 * @param 	context -> Activity Context
	 * @return 	String with format
	 */
	public static String getFinalCaption(Context context,String strCaption){
		String captionHTML = WebViewImageHelper.getFigureCaption(strCaption);
		captionHTML = WebViewImageHelper.getCaptionHtml(captionHTML);
		AppPreferences msp = new AppPreferences(context);
		String baseCss = msp.getCssBaseCaptionLink();
		String customerCss = msp.getCssCustomerCaptionLink();
		// CAPTIONHTML always contains "</head>", so the index is valid, and the stylesheet links
		// go just before it.
		int indexEndHeader = captionHTML.indexOf("</head>");

		StringBuffer buff = new StringBuffer(captionHTML);
		buff.insert(indexEndHeader, baseCss + customerCss);

		captionHTML = buff.toString();

		// Matches only the exact "<body>" that CAPTIONHTML contains.
		captionHTML = captionHTML.replace(WebViewImageHelper.BODY_TAG, WebViewImageHelper.BODY_TAG_CLASS);
		return captionHTML;
	}
		
	/**
    * 
    * @param width of the web view
    * @param height of the web view
    * @return the resize method string
    */
	public static String getResizeMethodString(int width, int height){
		String resizeText = "";
		// Below KitKat the caller passes the view size. From KitKat on, resizeImage reads
		// window.innerWidth and innerHeight. Both target the id "image" set in IMAGEHTML.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
			resizeText = "javascript:resize('image'," + width + "," + height+ ")";
		}else{
			resizeText = "javascript:resizeImage('image')";
		}
		return resizeText;
	}
}
