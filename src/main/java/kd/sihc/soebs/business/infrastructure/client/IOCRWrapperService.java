/*
 * Declares OCR access: a license check and recognition of an array of images into a string.
 */
package kd.sihc.soebs.business.infrastructure.client;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.SihcOCRWrapperServiceImpl;

public interface IOCRWrapperService {

	public static final Log LOG = LogFactory.getLog(IOCRWrapperService.class);

	static IOCRWrapperService getInstance() {
		SihcOCRWrapperServiceImpl instance;
		try {
			instance = InstanceGenUtil.getSingletonInstance(SihcOCRWrapperServiceImpl.class);
		} catch (Exception e) {
			LOG.error("create SihcOCRWrapperServiceImpl instance error", e);
			instance = new SihcOCRWrapperServiceImpl();
		}
		return instance;
	}

	/**
	 * 授权查看
	 * @return
	 */
	Boolean checkCVPLicense();

	String distinguishOcrImage(Object[] images);
}
