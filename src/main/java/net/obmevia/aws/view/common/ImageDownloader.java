package net.obmevia.aws.view.common;

/**
 * Image downloader held by LoginActivity. Nothing calls into it.
 */
public class ImageDownloader {
}
