/*
 * Builds Event objects from an OnDeviceModel by pairing an EventType's string value with either a
 * timing or an install payload and a timestamp taken at creation. Every factory method stamps its
 * event in whole seconds through the shared singleton instance.
 */
package ai.fritz.core.eventfactory;

import ai.fritz.core.OnDeviceModel;
import ai.fritz.core.event.Event;
import ai.fritz.core.event.EventData;
import ai.fritz.core.event.ModelInstallData;
import ai.fritz.core.event.TimingEventData;
import ai.fritz.core.metrics.EventType;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

public final class EventFactory {
    public static final EventFactory instance = new EventFactory();
    private EventFactory() {}

    /**
     * For event types that have {@link TimingEventData}
     */
    public static final Event createEvent(EventType eventType,
                                          OnDeviceModel onDeviceModel,
                                          long elapsedNanos) {
        Intrinsics.checkParameterIsNotNull(eventType, "name");
        Intrinsics.checkParameterIsNotNull(onDeviceModel, "onDeviceModel");

        long timestamp = instance.currentTimeSeconds();
        // Any EventType may label this timing payload; the type only sets the Event name, not the
        // shape of the data.
        EventData eventData = new TimingEventData(onDeviceModel.getModelId(), onDeviceModel.getModelVersion(), elapsedNanos);

        return new Event(eventType.getValue(), eventData, timestamp);
    }

    /**
     * Creates an event for loading a model into the application.
     */
    public static final Event createModelInstallEvent(OnDeviceModel onDeviceModel) {
        Intrinsics.checkParameterIsNotNull(onDeviceModel, "onDeviceModel");

        long timestamp = instance.currentTimeSeconds();
        // The isOta flag is copied from the model, so the install event records whether the model
        // was downloaded via OTA.
        EventData eventData = new ModelInstallData(onDeviceModel.getModelId(),
                onDeviceModel.getModelVersion(), onDeviceModel.isOta());

        return new Event(EventType.MODEL_INSTALL.getValue(), eventData, timestamp);
    }

    /**
     * Creates an event for model prediction.
     */
    public static final Event createPredictionTimingEvent(OnDeviceModel onDeviceModel, long elapsedNanos) {
        Intrinsics.checkParameterIsNotNull(onDeviceModel, "onDeviceModel");

        long timestamp = instance.currentTimeSeconds();
        EventData eventData = new TimingEventData(onDeviceModel.getModelId(), onDeviceModel.getModelVersion(), elapsedNanos);

        return new Event(EventType.PREDICTION_TIMING.getValue(), eventData, timestamp);
    }

    /**
     * Truncates milliseconds to whole seconds, e.g. 1,700,999 ms becomes 1,700 s; since Event
     * equality compares the name and this timestamp, two events of the same type built within one
     * second compare equal.
     */
    private final long currentTimeSeconds() {
        long currentTime = System.currentTimeMillis();
        return TimeUnit.MILLISECONDS.toSeconds(currentTime);
    }
}
