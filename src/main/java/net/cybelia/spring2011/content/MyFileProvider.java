package net.cybelia.spring2011.content;

import androidx.core.content.FileProvider;

/**
 * 用于分享文件的内容提供者
 */
public class MyFileProvider extends FileProvider {
}
