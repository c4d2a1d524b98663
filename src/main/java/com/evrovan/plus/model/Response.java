package com.evrovan.plus.model;

/**
 * Reply of the report service, parsed by Gson. Status 4 means the report was taken; a request
 * that got no parsable reply is given status -1.
 */
public class Response<T> {
    private int status;
    private T data;

    public Response(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
