/*
 * Keeps a list of favourite videos under one key in the app's shared store, with entries in the
 * order they were added. Every method reads the whole list through getCollection, builds a fresh
 * list, and then either writes it back or deletes the key, so nothing is cached between calls.
 * addCollection drops any earlier entry with the same video id, so adding a video again moves it
 * to the end. Callers that want newest first use getReverseCollection or the return value of
 * addCollection.
 */
package com.norrator.call.show.helper;

import com.norrator.call.show.CallShowApp;
import com.norrator.call.show.entity.CallShowEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionHelp {

    // 收藏的key值
    private static final String COLLECTION_KEY = "video_collection";

    /**
     * Linear scan by video id; a missing or empty stored list counts as not collected.
     */
    public static boolean isCollection(int videoId) {
        List<CallShowEntity> collectionList = getCollection();
        if (collectionList != null && collectionList.size() > 0) {
            for (CallShowEntity entity : collectionList) {
                if (videoId == entity.getVideoId()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Example: stored [A(1), B(2), C(3)] plus B gives [A, C, B], which is saved and then returned
     * reversed as [B, C, A].
     */
    public static List<CallShowEntity> addCollection(CallShowEntity entity) {
        // 获取收藏列表
        List<CallShowEntity> collectionList = getCollection();
        // No stored list yet, so this entity becomes the only entry.
        if (collectionList == null) {
            List<CallShowEntity> newCollectionList = new ArrayList<>();
            newCollectionList.add(entity);
            CallShowApp.shared.setListEntity(COLLECTION_KEY, newCollectionList);
            // The returned list is reversed so the newest entry comes first; with one entry the
            // order is unchanged.
            Collections.reverse(newCollectionList);
            return newCollectionList;
        }
        List<CallShowEntity> newCollectionList = new ArrayList<>();
        // 判断如果收藏列表中存在这个视频，则替换掉原来的，相当于提升到最新
        for (CallShowEntity collectionEntity : collectionList) {
            // Matching is by video id, not object identity, so a re-added video replaces its old
            // entry.
            if (collectionEntity.getVideoId() != entity.getVideoId()) {
                newCollectionList.add(collectionEntity);
            }
        }
        newCollectionList.add(entity);
        CallShowApp.shared.setListEntity(COLLECTION_KEY, newCollectionList);
        Collections.reverse(newCollectionList);
        return newCollectionList;
    }

    /**
     * Every caller here treats a null result as an empty collection.
     */
    public static List<CallShowEntity> getCollection() {
        return CallShowApp.shared.getListEntity(COLLECTION_KEY, CallShowEntity.class);
    }

    /**
     * Always returns a non-null list, newest first; an absent or empty collection yields a new
     * empty list.
     */
    public static List<CallShowEntity> getReverseCollection() {
        List<CallShowEntity> entityList = getCollection();
        if(entityList != null && entityList.size() > 0) {
            Collections.reverse(entityList);
        } else {
            entityList = new ArrayList<>();
        }
        return entityList;
    }

    public static void removeCollection(CallShowEntity entity) {

        List<CallShowEntity> collectionList = getCollection();
        if (collectionList != null && collectionList.size() > 0) {
            List<CallShowEntity> newEntityList = new ArrayList<>();
            for (CallShowEntity collectionEntity : collectionList) {
                if (collectionEntity.getVideoId() != entity.getVideoId()) {
                    newEntityList.add(collectionEntity);
                }
            }
            // When nothing remains, the key is deleted instead of storing an empty list.
            if(newEntityList.size() > 0) {
                CallShowApp.shared.setListEntity(COLLECTION_KEY, newEntityList);
            } else {
                CallShowApp.shared.remove(COLLECTION_KEY);
            }
        } else {
            CallShowApp.shared.remove(COLLECTION_KEY);
        }


    }

    public static void removeAllCollection() {
        CallShowApp.shared.remove(COLLECTION_KEY);
    }
}
