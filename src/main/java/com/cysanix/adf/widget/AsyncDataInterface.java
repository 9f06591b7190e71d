package com.cysanix.adf.widget;

import com.cysanix.adf.utils.http.ProtocolException;

/**
 * A ProtocolException from getData or getMoreData is not rethrown. AsyncDataLoader passes the
 * exception object itself as the result to contentChanged or contentAppended.
 */
public interface AsyncDataInterface {	
	/**
	 * 실제 데이터 로드 work를 하도록 하는 함수.
	 * 단,  네트워크 로드 등 time-consuming한 작업만 기능 구현하도록 한다.
	 * 왜냐하면 이 함수는 UI Thread가 아닌 별도의 thread에서 실행되기 때문
	 * UI관련 작업은 contentChanged 함수에서 오버라이드하도록한다.
	 * @throws ProtocolException
	 */
	Object getData() throws ProtocolException;
	
	/**
	 * 실제 데이터 append work를 하도록 하는 함수.
	 * 단,  네트워크 로드 등 time-consuming한 작업만 기능 구현하도록 한다.
	 * 왜냐하면 이 함수는 UI Thread가 아닌 별도의 thread에서 실행되기 때문
	 * UI관련 작업은 contentAppended 함수에서 오버라이드하도록한다.
	 * @throws ProtocolException
	 */	
	Object getMoreData() throws ProtocolException;

	/**
	 * asyncLoadData() 함수에서 내부적으로 처리하는 async task의 onPostExecute에서 호출되며 
	 * ui thread에서 수행되므로 ui 관련된 작업을 override 하도록 한다.
	 */
	void contentChanged(Object result);

	/**
	 * asyncMoreData() 함수에서 내부적으로 처리하는 async task의 onPostExecute에서 호출되며 
	 * ui thread에서 수행되므로 ui 관련된 작업을 override 하도록 한다.
	 */	
	void contentAppended(Object result);

}
