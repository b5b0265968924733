/*
 * Loads a string table from an XML resource chosen by language and groups its entries into
 * per-category maps. The constructor parses the resource once into datas: list 0 holds the text of
 * every key element and list 1 the text of every string element, in document order. The i-th key
 * is paired with the i-th value by index alone. getCategoryListData and getCategoryDetailData both
 * scan the keys, strip the marker words to get a position, and start a new map each time the
 * position changes.
 */
package www.woon.com.cn.service;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import www.woon.com.cn.R;

public class DataService {
    Context context;

    /**
     * Index 0 holds the keys and index 1 the values, built once in the constructor and only read
     * afterwards.
     */
    List<List<String>> datas;
    public DataService(Context c, int language){
        context = c;
        datas = getBaseData(language);
    }

    private List<List<String>> getBaseData(int language) {
        List<List<String>> listData = new ArrayList<List<String>>();
        List<String> listKey = new ArrayList<String>();
        List<String> listValue = new ArrayList<String>();
        // 其他取值直接作为xml资源id使用
        int lang = language;
        switch(language){
            case 0:
                lang = R.xml.cn;
                break;
            case 1:
                lang = R.xml.en;
        }
        try {
            String tagName;
            XmlResourceParser xrp;
            xrp = context.getResources().getXml(lang);
            // nextText leaves the parser on the element's END_TAG, and next() then moves past it,
            // so each element is read once.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    tagName = xrp.getName();
                    if( tagName.equals("key")){
                        listKey.add(xrp.nextText());
                    }
                    if( tagName.equals("string")){
                        listValue.add(xrp.nextText());
                    }
                }
                xrp.next();
            }
            // The key list is added before the value list, which is the order the getters rely on
            // when they call get(0) and get(1).
            listData.add(listKey);
            listData.add(listValue);
            return listData;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return listData;
    }

    /**获得CategoryList的数据源
     */
    public List<Map<String, String>> getCategoryListData(){
        List<Map<String, String>> listCategoryData = new ArrayList<Map<String, String>>();
        int len = datas.get(0).size();
        String basePosition = "-1";
        Map<String, String> mapData = null;
        for(int i = 0 ; i < len; i++){
            String thisKey = datas.get(0).get(i).toString();
            if(thisKey.startsWith("Cat") && !thisKey.contains("Pos")){
                // Example: "Cat2Title" and "Cat2Image" both reduce to position "2". "Pos" never
                // occurs here because the filter above excludes it.
                String position = thisKey.replace("Pos", "").replace("Image", "").replace("Cat","").replace("Title", "");
                // Grouping only joins consecutive keys, so if a position comes back after a
                // different one, it starts a separate map.
                if(!basePosition.equals(position)){
                    if(mapData != null){
                        listCategoryData.add(mapData);
                    }
                    mapData = new HashMap<String, String>();
                    basePosition = position;
                }
                if(basePosition.equals(position)){
                    // Example: "Cat2Image" with position "2" becomes key "image", and the map gets
                    // tag "Cat2", which can later be passed to getCategoryDetailData.
                    String key = thisKey.replace("Cat"+position,"").toLowerCase();
                    mapData.put(key,  datas.get(1).get(i).toString());
                    mapData.put("tag","Cat"+position);
                }
            }
        }
        // Adds the last open group, which no position change has flushed.
        if(mapData != null){
            listCategoryData.add(mapData);
        }
      return listCategoryData;
    }

    public List<Map<String, String>> getCategoryDetailData(String CatTag){
        List<Map<String, String>> listCategoryData = new ArrayList<Map<String, String>>();
        int len = datas.get(0).size();
        String basePosition = "-1";
        Map<String, String> mapData = null;
        for(int i = 0 ; i < len; i++){
            String thisKey = datas.get(0).get(i).toString();
            if(thisKey.startsWith(CatTag) && thisKey.contains("Pos")) {
                //去除标记，保留position
                String position = thisKey.replace("Pos", "").replace("Image", "").replace("Text", "").replace("Title", "").replace(CatTag,"");
                if (!basePosition.equals(position)) {
                    if (mapData != null) {
                        listCategoryData.add(mapData);
                    }
                    mapData = new HashMap<String, String>();
                    basePosition = position;
                }
                if (basePosition.equals(position)) {
                    // Example: "Cat1Pos3Title" becomes "Pos3Title", then "Title", and is stored as
                    // "title".
                    String key = thisKey.replace(CatTag,"").replace("Pos"+position,"").toLowerCase();
                    mapData.put(key,  datas.get(1).get(i).toString());
                }
            }
        }
        if (mapData != null) {
            listCategoryData.add(mapData);
        }
        return listCategoryData;
    }
}
