/*
 * Lazily creates and caches one GameConfigModel and one ResourcesConfigModel, shared by every
 * caller of getInstance.
 */
package com.valrovan.h5frame.model;

import android.content.Context;

public class DataRepository {

    private static final String TAG = "DataSource";

    private static DataRepository INSTANCE;

    private GameConfigModel mGameConfigModel;

    private ResourcesConfigModel mResourcesConfigModel;

    private DataRepository() {

    }

    public static DataRepository getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new DataRepository();
        }

        return INSTANCE;
    }

    /**
     * The context is used only on the first call; later calls return the cached model whatever
     * context they pass.
     */
    public GameConfigModel getGameConfigModel(Context context) {
        if (mGameConfigModel == null) {
            mGameConfigModel = new GameConfigModel(context);
        }
        return mGameConfigModel;
    }

    public ResourcesConfigModel getResourcesConfigModel() {
        if (mResourcesConfigModel == null) {
            mResourcesConfigModel = new ResourcesConfigModel();
        }
        return mResourcesConfigModel;
    }
}
