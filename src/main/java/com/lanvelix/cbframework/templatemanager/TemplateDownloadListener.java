/*
 * Receives progress and completion callbacks for a business template download. Progress becomes a
 * percentage, which is stored in the business's update parameters and passed to the listener. On
 * completion the file at PATH_RELEASE plus relativePath is checked for existence, size, resource
 * validity and version. The shared params array is then marked and saved, and the listener gets
 * onSuccess or onFailed with a result code.
 */
package com.lanvelix.cbframework.templatemanager;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.common.util.CBVersionCodeUtil;
import com.lanvelix.cbframework.common.util.CBXMLUtil;
import com.lanvelix.cbframework.communication.CBFileDownloadListener;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.menu.CBBusinessManger;
import com.lanvelix.cbframework.menu.CBMenuManager;

import java.io.File;

class TemplateDownloadListener implements CBFileDownloadListener
{
  final TemplateUpdater owner;

  /**
   * 业务ID字符串
   */
  private final String businessId;

  /**
   * 更新结果监听器
   */
  private final CBTemplateManager.TemplateUpdateListener listener;

  /**
   * 更新参数
   */
  private final String[] params;

  /**
   * 业务系统组件缓存相对路径
   */
  private final String relativePath;

  TemplateDownloadListener(TemplateUpdater owner,String businessId,
      CBTemplateManager.TemplateUpdateListener listener,String[] params,String relativePath)
  {
    this.owner = owner;
    this.businessId = businessId;
    this.listener = listener;
    this.params = params;
    this.relativePath = relativePath;
  }

  @Override
  public void onData(long totalLength,long bytesReceived)
  {
    // The product is computed in long before the cast, e.g. 512 of 2048 bytes gives 25.
    int progress = (int)(100 * bytesReceived / totalLength);

    // Index 3 of the update parameters holds the progress, the same slot onFinish sets to "100".
    CBBusinessManger.setUpdateParams(businessId,3,progress + "");

    listener.onProgress(progress);

  }

  @Override
  public void onFinish()
  {
    // params is the caller's array and is written in place, so it needs at least four entries.
    params[3] = "100";
    // 出现异常时保持此值，按失败处理
    int ret = Integer.MAX_VALUE;
    try
    {
      String localVersion = CBBusinessManger.getBusinessVersion(businessId);

      File zip = new File(CBConstant.PATH_RELEASE + relativePath);
      // Result codes: 3001 no such file, 3002 larger than 2097152 bytes, 3004 failed resource
      // check, 3005 version differs from the local one, 0 success.
      if (!zip.exists() || !zip.isFile())
      {
        ret = 3001;
      }
      else if (zip.length() > 2097152L)// 2MB
      {
        ret = 3002;
      }
      else
      {
        CBResourceFile test = new CBResourceFile(CBConstant.PATH_RELEASE + relativePath);
        if (test.isPass())
        {
          // With no local version recorded, the downloaded version is adopted and accepted;
          // otherwise the downloaded version must compare equal to the local one.
          if ("".equals(localVersion))
          {
            CBBusinessManger.setBusinessVersion(businessId,test.getVersion());
            ret = 0;
          }
          else if (CBVersionCodeUtil.compareVersionCode(test.getVersion(),localVersion) == 0)
          {
            ret = 0;
          }
          else
          {
            ret = 3005;
          }
        }
        else
        {
          ret = 3004;
        }
      }

      if (ret == 0)
      {
        params[1] = "d";
      }
      else
      {
        params[1] = "f";
      }
    }
    catch (Exception e)
    {
      // Any exception leaves ret at Integer.MAX_VALUE, so the listener receives
      // onFailed(Integer.MAX_VALUE).
      params[1] = "f";
      CBLogger.t(e);
    }

    // Parameters are saved before the listener is told, so listener code sees the final state.
    CBBusinessManger.setUpdateParams(businessId,params);

    if (ret == 0)
    {
      listener.onSuccess();
    }
    else
    {
      listener.onFailed(ret);
    }
    CBLogger.d(CBXMLUtil.formatXML(CBMenuManager.getRootMenu()));
  }
}
