/*
 * Model callback: success, or failure with a message meant for the user.
 */
package com.snail.jj.reservation;

public interface ReservationModelListener {
    void onSuccess();

    void onFailure(String msg);
}
