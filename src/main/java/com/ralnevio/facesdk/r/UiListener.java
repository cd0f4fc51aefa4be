/*
 * Contract for the host activity: receives the cancel button's click.
 */
package com.ralnevio.facesdk.r;

interface UiListener {

    void onCancel();
}
