package com.jaltavik.nuntio;

/**
 * One web news category: its drawable, its title and the ref_id the news server knows it by.
 */
public class MenuData {
    int Id;
    String Title;
    String ref_id;
}
