package ai.fritz.core.storage;

import ai.fritz.core.FritzCore;
import ai.fritz.core.OnDeviceModel;
import ai.fritz.core.event.Event;
import ai.fritz.core.eventfactory.EventFactory;
import ai.fritz.core.metrics.ModelKeys;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class FritzModelManager {
    private static final String TAG = FritzModelManager.class.getSimpleName();

    /**
     * The constructor is private, so this is the only Companion instance.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {}

        /**
         * Loads a {@link OnDeviceModel} instance by its modelId.
         */
        public final OnDeviceModel getModel(String modelId) {
            Intrinsics.checkParameterIsNotNull(modelId, "modelId");

            Context context = FritzCore.getAppContext();
            if (context == null) Intrinsics.throwNpe();

            return ModelStorage.getModel(context, modelId);
        }

        /**
         * Gets the version of the model saved in the application.
         */
        public final int getModelVersion(Context context, String modelId) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(modelId, "modelId");

            // Returns -1 when no version was saved for this id, because getInt defaults to -1.
            return ModelStorage.getInt(context, ModelKeys.getModelVersionKeyForId(modelId));
        }

        /**
         * Using the newly provided {@link OnDeviceModel}, install it appropriately into the
         * application. The included model is saved when no model was stored yet, when the
         * stored model file is missing, or when the stored model has the same or an older version.
         */
        public final void installIncludedModel(OnDeviceModel includedOnDeviceModel) {
            Intrinsics.checkParameterIsNotNull(includedOnDeviceModel, "includedOnDeviceModel");

            Context context = FritzCore.getAppContext();
            if (context == null) Intrinsics.throwNpe();

            // Read before anything below saves, so the checks compare against the previously
            // stored model.
            OnDeviceModel existingModel = ModelStorage.getModel(context, includedOnDeviceModel.getModelId());

            // Send install event for new model
            if (!ModelStorage.isIncludedSaved(context, includedOnDeviceModel)) {
                // The flag is keyed by id and version, so each new version of the included model
                // sends one install event.
                Event installEvent = EventFactory.createModelInstallEvent(includedOnDeviceModel);
                FritzCore.getEventClient().trackEvent(installEvent);

                // Set only after tracking, so if trackEvent throws, the flag stays false and the
                // event is sent again on the next call.
                ModelStorage.setIncludedSaved(context, includedOnDeviceModel, true);
            }

            if (existingModel != null) {
                String existingTflitePath = existingModel.getModelPath();
                File existingFile = new File(existingTflitePath);

                // A stored record whose file is gone is replaced by the included model, whatever
                // its version.
                if (existingFile.exists()) {
                    // A stored model with a higher version is left as it is.
                    if (existingModel.getModelVersion() <= includedOnDeviceModel.getModelVersion()) {
                        ModelStorage.saveModel(context, includedOnDeviceModel);
                    }

                } else {
                    ModelStorage.saveModel(context, includedOnDeviceModel);
                }
            } else {
                // Nothing is stored yet for this id.
                ModelStorage.saveModel(context, includedOnDeviceModel);
            }
        }

        /**
         * Update the local metadata that can be changed server-side for a particular model.
         */
        public final void updateModelMetadata(Context context, String modelId, List<String> labels,
                                               Map<String,String> metadata) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(modelId, "modelId");

            // Does nothing when no model is stored for this id.
            OnDeviceModel savedModel = ModelStorage.getModel(context, modelId);
            if (savedModel != null) {
                savedModel.setMetadata(metadata);
                savedModel.setLabels(labels);

                ModelStorage.saveModel(context, savedModel);
            }
        }
    }
}
