/*
 * Runtime exception that carries an error code alongside its message, readable later through
 * getErrorCode.
 */
package com.zalberio.midev.service.common.rest;

public class RESTException extends RuntimeException {
    private final String m_errorCode;


  public  RESTException(String errorCode, String msg){
        super(msg);
      m_errorCode = errorCode;

    }

   public String getErrorCode(){
        return m_errorCode;
    }
}
