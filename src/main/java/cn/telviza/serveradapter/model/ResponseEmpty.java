package cn.telviza.serveradapter.model;

/**
 * 没有 data 的应答
 */
public class ResponseEmpty extends Response<Object> {
}
