/*
 * Holds the app's single component registry. getInstance creates one PresenterRegistry on first
 * use and returns it typed as AppComponent. registerComponents pairs each contract or presenter
 * class with a newly built implementation through AppComponent.register. Other code reaches the
 * registry only through getInstance, because the constructor is private.
 */
package com.obnoro.kangxi.business.data;

import android.content.Context;

import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.data.address.AddressPresenter;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.api.HealthPresenter;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.CoursesPresenter;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.audio.PracticePresenter;
import com.obnoro.kangxi.business.audio.PracticePresenter2;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.cache.FeedbackPresenter;
import com.obnoro.kangxi.business.data.patient.FriendPresenter;
import com.obnoro.kangxi.business.data.patient.HealthBankDataManager;
import com.obnoro.kangxi.business.healthdevice.DeviceListApi;
import com.obnoro.kangxi.business.healthdevice.DeviceListPresenter;
import com.obnoro.kangxi.business.healthdevice.HealthDeviceApi;
import com.obnoro.kangxi.business.healthdevice.HealthDevicePresenter;
import com.obnoro.kangxi.business.homepage.HomePageApi;
import com.obnoro.kangxi.business.homepage.HomePagePresenter;
import com.obnoro.kangxi.business.data.person.IndexPresenter;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.login.LoginPresenter;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.order.OrderPresenter;
import com.obnoro.kangxi.business.presenter.FriendCircleContract;
import com.obnoro.kangxi.business.presenter.FriendCirclePresenter;
import com.obnoro.kangxi.business.presenter.FriendHealthBankContract;
import com.obnoro.kangxi.business.presenter.FriendHealthBankPresenter;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.data.record.RecordRepositoryImpl;
import com.obnoro.kangxi.framework.data.AppComponent;

/**
 * 数据加载的配置文件
 */
public class PresenterRegistry extends AppComponent {

	/**
	 * The constructor is private, so getInstance is the only way to build the registry.
	 */
	private PresenterRegistry(Context context) {
		super(context);
	}

	/**
	 * This is double-checked creation. The outer null test skips the lock once the instance
	 * exists. The inner test, made under the class lock, stops two threads that both saw null from
	 * building two registries. Only the context from the first call is used, and contexts passed
	 * later are ignored.
	 */
	public static AppComponent getInstance(Context context){
		if(instance == null){
			synchronized (PresenterRegistry.class) {
				if(instance == null){
					instance = new PresenterRegistry(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Each line builds one presenter object for its key every time this runs; no entry uses the
	 * context parameter.
	 */
	@Override
	protected void registerComponents(Context context) {
		super.register(LoginApi .class, new LoginPresenter());
		super.register(HomePageApi  .class, new HomePagePresenter());
		super.register(CourseContract .class, new CoursesPresenter());
		// Within the audio package, PracticeLogContract is served by PracticePresenter2 and
		// PracticeContract by PracticePresenter.
		super.register(PracticeLogContract.class, new PracticePresenter2());
		super.register(PracticeContract.class, new PracticePresenter());
		super.register(HealthContract .class, new HealthPresenter());
		super.register(AppMessageView.class, new FeedbackPresenter());
		// The key here is the class IndexPresenter itself, not a contract interface.
		super.register(IndexPresenter .class, new IndexPresenter());
		// Fully qualified names are needed because the PracticeContract and PracticePresenter
		// imported from the audio package already use these simple names; the two key classes are
		// distinct and both get registered.
		super.register(com.obnoro.kangxi.business.presenter.practice.PracticeContract .class, new com.obnoro.kangxi.business.presenter.practice.PracticePresenter());
		super.register(FriendCircleContract  .class, new FriendCirclePresenter());
		super.register(FriendHealthBankContract  .class, new FriendHealthBankPresenter());
		super.register(HealthDeviceApi  .class, new HealthDevicePresenter());
		super.register(DeviceListApi  .class, new DeviceListPresenter());
		// Keys FriendPresenter and HealthBankDataManager are the patient presenters themselves.
		super.register(FriendPresenter .class, new FriendPresenter());
		super.register(HealthBankDataManager .class, new HealthBankDataManager());
		// The RecordRepository key is backed by RecordRepositoryImpl.
		super.register(RecordRepository  .class, new RecordRepositoryImpl());
		super.register(AddressContract  .class, new AddressPresenter());
		super.register(OrderContract  .class, new OrderPresenter());
	}

}
