package com.anupcowkur.reservoir;

/** Stand-in for Reservoir's async answer: onSuccess with the object, or onFailure when it can't be read. */
public interface ReservoirGetCallback<T> {

    void onSuccess(T object);

    void onFailure(Exception e);
}
