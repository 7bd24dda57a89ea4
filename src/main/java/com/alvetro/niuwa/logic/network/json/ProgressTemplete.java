package com.alvetro.niuwa.logic.network.json;

import java.util.List;

/**
 * Request body reporting a finished sub-task of a lesson, with its details.
 */
public class ProgressTemplete {
    public String bid;
    public String lid;
    public String subtaskid;
    public List<DetailBeanTemplete> detail;
}
