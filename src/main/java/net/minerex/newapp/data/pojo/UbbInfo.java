/*
 * Splits UBB-marked text into a list of plain text pieces and link pieces. A link shows either a
 * fixed label or the description given in its title attribute. getOnlyText joins the pieces'
 * titles back into display text.
 */
package net.minerex.newapp.data.pojo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UbbInfo {
	public String title;
	public String url;
	public boolean isLink = false;
	
	//可能传入的UBB不合规范
    public static UbbInfoBundle getUbbInfos(Context context, String ubbString) {
    	// Example: a[url]b[/url]c splits on [url into a and ]b[/url]c. The a becomes text. The
    	// second piece is re-prefixed and split on [/url] into [url]b, which becomes a link to b,
    	// and c, which becomes a text entry.
    	UbbInfoBundle ubbInfoBundle = new UbbInfoBundle();
        String getstrs[] = ubbString.split("\\[url");
        for (int i = 0; i < getstrs.length; i++) {
            // Only pieces that follow a [url] or [url title tag are treated as links. Text before
            // the first tag stays as text; when the input starts with a tag, that text is an empty
            // string.
            if(!getstrs[i].startsWith("]")&&!getstrs[i].startsWith(" title")){
            	//不是链接，判断为文字
            	UbbInfo ubbinfo = new UbbInfo();
            	ubbinfo.title = getstrs[i];
            	ubbinfo.isLink = false;
            	ubbInfoBundle.ubbInfos.add(ubbinfo);
            }else{
            	//链接，再次分割
            	try {
            		getstrs[i] = "[url" + getstrs[i];
            		String[] getcuts = getstrs[i].split("\\[/url]");
            		for(int j = 0;j<getcuts.length;j++){
            			UbbInfo ubbinfo = new UbbInfo();
            			//外部链接
            			if (getcuts[j].startsWith("[url]")) {
            				ubbinfo.title = "外部链接";
            				ubbinfo.url = getcuts[j].substring(getcuts[j].indexOf("]") + 1);
            				ubbinfo.isLink = true;
            			}else if (getcuts[j].startsWith("[url title")){  //外部链接仅显示描述
            				// The description runs from the first double quote to the last, so
            				// quotes inside it are kept. With fewer than two quotes, substring
            				// throws and the catch below adds the whole re-prefixed segment as
            				// text.
            				ubbinfo.title = getcuts[j].substring(getcuts[j].indexOf("\"")+1,getcuts[j].lastIndexOf("\""));
                            ubbinfo.url = getcuts[j].substring(getcuts[j].indexOf("]") + 1);
                            ubbinfo.isLink = true;
            			}else{
            				ubbinfo.title = getcuts[j];
            				ubbinfo.isLink = false;
            			}
            			ubbInfoBundle.ubbInfos.add(ubbinfo);
            		}
            		
            	}catch(Exception e){
            		UbbInfo ubbinfo = new UbbInfo();
            		ubbinfo.title = getstrs[i];
            		ubbinfo.isLink = false;
            		ubbInfoBundle.ubbInfos.add(ubbinfo);
            	}
            }
        }
        return ubbInfoBundle;
    }
    
    public static class UbbInfoBundle{
    	public List<UbbInfo> ubbInfos = new ArrayList<UbbInfo>();

    	UbbInfoBundle(){}
    
        /**
         * Links contribute their label or description, never their URL.
         */
        public String getOnlyText(){
        	String onlyText = "";
        	for(int i=0;i<ubbInfos.size();i++){
        		UbbInfo info = ubbInfos.get(i);
        		onlyText+=info.title;
        	}
        	return onlyText;
        }
    }
}
