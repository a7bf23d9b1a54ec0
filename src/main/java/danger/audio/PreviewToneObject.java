/*
 * Bundles the tone, callback event and loop mode that PreviewTone.play posts with its START event.
 */
package danger.audio;

import danger.app.Event;

class PreviewToneObject
{
    PreviewToneObject(RingToneObject object, Event callback, int loop) {
        mObject = object;
        mCallback = callback;
        mLoop = loop;
    }
    RingToneObject mObject;
    Event mCallback;
    int mLoop;
}
