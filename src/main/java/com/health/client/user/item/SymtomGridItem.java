/*
 * Builds a grid item from a SymptomInfo, taking its id, name and icon URL. For a non-empty icon
 * URL it also adds a FileItem for the icon to the inherited files list. update rebinds the item to
 * new symptom data, and getAllFileItems just delegates to BaseItem.
 */
package com.health.client.user.item;

import android.text.TextUtils;

import com.health.client.common.item.BaseItem;
import com.health.client.common.item.FileItem;
import com.health.client.user.server.SymptomInfo;
import com.health.client.user.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class SymtomGridItem extends BaseItem {

    public String name;

    public String iconUrl;

    public SymtomGridItem(SymptomInfo symtomInfo, int position, int type) {
        super(type);

        // A null symtomInfo leaves everything but the type at its defaults.
        if (symtomInfo != null) {
            if (symtomInfo.getId() != null) {
                id = symtomInfo.getId();
            }
            key = Constant.createItemKey(id, position);
            name = symtomInfo.getName();
            iconUrl = symtomInfo.getIconUrl();

            if (!TextUtils.isEmpty(symtomInfo.getIconUrl())){
                // The icon entry shares this item's id and key, and starts at load state 0 with no
                // load tag.
                FileItem headerItem = new FileItem(id, 0, type, key);
                headerItem.url = symtomInfo.getIconUrl();
                headerItem.loadTag = null;
                headerItem.scaleType = 2;
                headerItem.loadState = 0;

                // The list is created lazily, so after construction files stays null when there is
                // no icon.
                if(files ==null){
                    files = new ArrayList<FileItem>();
                }
                files.add(headerItem);
            }
        }
    }

    public void update(SymptomInfo symtomInfo, int position) {
        if (symtomInfo != null) {
            if (symtomInfo.getId() != null) {
                id = symtomInfo.getId();
            }
            key = Constant.createItemKey(id, position);
            key = Constant.createItemKey(id, position);
            name = symtomInfo.getName();
            iconUrl = symtomInfo.getIconUrl();
            // Clearing first means each update leaves at most one icon entry. After update, files
            // is never null, even when the new symptom has no icon.
            if(files!=null){
                files.clear();
            }else{
                files = new ArrayList<FileItem>();
            }

            if (!TextUtils.isEmpty(symtomInfo.getIconUrl())){
                FileItem headerItem = new FileItem(id, 0, type, key);
                headerItem.url = symtomInfo.getIconUrl();
                headerItem.loadTag = null;
                headerItem.scaleType = 2;
                headerItem.loadState = 0;
                files.add(headerItem);
            }

        }

    }

    @Override
    public  List<FileItem> getAllFileItems() {
        return super.getAllFileItems();
    }
}
