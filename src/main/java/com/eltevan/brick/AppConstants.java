package com.eltevan.brick;

import com.eltevan.brick.internal.AppConstantsImp;
import com.eltevan.commons.IPublished;

/**
 * 系统常量接口。
 * 
 */
public interface AppConstants  extends AppConstantsImp, IPublished {
    
}
