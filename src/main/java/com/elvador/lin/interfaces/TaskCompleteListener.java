/*
 * Receives GetGeolocationAsync's outcome: either a bean with "success", or a null bean with the
 * response message.
 */
package com.elvador.lin.interfaces;

import com.lin.pojo.GeolocationBean;

public interface TaskCompleteListener {

    void onTaskCompleted(GeolocationBean reqBean, String status, String result);

}
