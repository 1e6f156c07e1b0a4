/*
 * Sends a create-or-modify reservation request through OrgService.saveAppointment and turns the
 * response into one listener callback. A response code equal to BaseResultBean.RESULT_OK yields
 * onSuccess. Any other code yields onFailure with the server's code info. A null response or a
 * request error yields onFailure with "error".
 */
package com.snail.jj.reservation;

import androidx.annotation.NonNull;

import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.net.product.bean.BaseResultBean;

import java.util.List;

public class ReservationModelImpl implements ReservationModel {
    private ReservationModelListener listener;

    public ReservationModelImpl(@NonNull ReservationModelListener listener) {
        this.listener = listener;
    }

    @Override
    public void createOrModifyReservation(String meetingRoomKey, String subject, String type, String beginTime, List<String> members) {
        OrgService.saveAppointment(meetingRoomKey, subject, type, beginTime, members, new ResultSubscriber<BaseResultBean>(MyApplication.getInstance()) {
            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                if (baseResultBean == null) {
                    listener.onFailure("error");
                    return;
                }

                if (baseResultBean.getCode().equals(BaseResultBean.RESULT_OK)) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(baseResultBean.getCodeInfo());
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // The base error handling runs first, then the listener is told.
                super.onError(e);
                listener.onFailure("error");
            }
        });
    }
}
