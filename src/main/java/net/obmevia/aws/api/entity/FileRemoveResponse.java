package net.obmevia.aws.api.entity;

/**
 * Reply that carries only a status.
 */
public class FileRemoveResponse extends ApiResponse {
}
