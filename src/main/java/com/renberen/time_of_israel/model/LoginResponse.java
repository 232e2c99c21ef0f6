package com.renberen.time_of_israel.model;

/**
 * The login API's answer: the user's id, or an error with a message to show.
 */
public class LoginResponse {
    public String error;
    public String message;
    public int id;
}
