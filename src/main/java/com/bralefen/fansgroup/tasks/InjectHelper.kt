/*
 * Wires the fans-group task screen. The factories here build a presenter with six use cases, and
 * they build the services those use cases run. Every service factory creates a new service
 * instance on each get(), so each presenter gets its own set. The gift service and the charge,
 * group-chat and not-enough-balance callbacks hold no logic of their own: they forward to
 * com.bralefen.fansgroup.InjectHelper.getFansGroupInterface(), which is looked up on every call.
 * initFragment puts both the presenter and a view manager into a FansGroupTasksFragment.
 */
package com.bralefen.fansgroup.tasks

import android.app.Dialog
import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.AuthorGroupBean
import com.bralefen.fansgroup.bean.ClubMemberTaskBean
import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.charge.ChargeInterface
import com.bralefen.fansgroup.charge.GetChargeParams
import com.bralefen.fansgroup.charge.GetChargeServiceImpl
import com.bralefen.fansgroup.charge.JoinClubParams
import com.bralefen.fansgroup.charge.JoinClubServiceImpl
import com.bralefen.fansgroup.charge.JoinClubUseCase
import com.bralefen.fansgroup.tasks.usecase.AuthorGroupParams
import com.bralefen.fansgroup.tasks.usecase.AuthorGroupServiceImpl
import com.bralefen.fansgroup.tasks.usecase.ClubIsSignParams
import com.bralefen.fansgroup.tasks.usecase.ClubIsSignServiceImpl
import com.bralefen.fansgroup.tasks.usecase.ClubSignParams
import com.bralefen.fansgroup.tasks.usecase.ClubSignResult
import com.bralefen.fansgroup.tasks.usecase.ClubSignServiceImpl
import com.bralefen.fansgroup.tasks.usecase.ClubSignUseCase
import com.bralefen.fansgroup.tasks.usecase.GetTaskParams
import com.bralefen.fansgroup.tasks.usecase.GetTaskUseCase
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardParams
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardResult
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardServiceImpl
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardUseCase
import com.bralefen.fansgroup.tasks.usecase.SendFansGroupGiftParams
import com.bralefen.fansgroup.tasks.usecase.SendFansGroupGiftResult
import com.bralefen.fansgroup.tasks.usecase.SendFansGroupGiftUseCase
import com.bralefen.fansgroup.tasks.usecase.TaskServiceImpl
import com.bralefen.imchat.group.ApplyGroupChatParams
import com.bralefen.imchat.group.ApplyGroupChatResult
import com.bralefen.imchat.group.ApplyGroupChatServiceImpl
import com.bralefen.imchat.group.ApplyGroupChatUseCase
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.mvp.Factory
import com.bralefen.mvp.GetServiceFactory

object InjectHelper {


    /**
     * Builds a new PresenterImpl on every call, taking one service from each factory below.
     * GetTaskUseCase alone takes four services: task, sign status, author group and charge price.
     * The factories are only read when get() runs, not while this object is initializing, so
     * declaring them after this property does not matter.
     */
    private val presenterFactory  = object :Factory<Contract.Presenter>{
        override fun get(): Contract.Presenter {
            return PresenterImpl(
                GetTaskUseCase(taskFactory.get(),clubIsSignFactory.get(),authorGroupFactory.get(),chargeFactory.get()),
                JoinClubUseCase(joinClubFactory.get()),
                ClubSignUseCase(clubSignFactory.get()),
                PickTaskRewardUseCase(pickTaskRewardFactory.get()),
                ApplyGroupChatUseCase(applyGroupChatFactory.get()),
                SendFansGroupGiftUseCase(sendFansGroupGiftServiceFactory.get())
            )
        }
    }

    /**
     * Each public factory returns a fresh service with no state kept in this object, so code
     * outside this object can also build services from them.
     */
    val taskFactory = object : GetServiceFactory<GetTaskParams,ClubMemberTaskBean>{
        override fun get(): GetService<GetTaskParams, ClubMemberTaskBean> {
            return TaskServiceImpl()
        }
    }


    val clubIsSignFactory = object :GetServiceFactory<ClubIsSignParams,Boolean>{
        override fun get(): GetService<ClubIsSignParams, Boolean> {
            return ClubIsSignServiceImpl()
        }
    }


    val authorGroupFactory = object :GetServiceFactory<AuthorGroupParams,AuthorGroupBean>{
        override fun get(): GetService<AuthorGroupParams, AuthorGroupBean> {
            return AuthorGroupServiceImpl()
        }
    }

    val chargeFactory = object :GetServiceFactory<GetChargeParams,List<FansGroupPriceBean>>{
        override fun get(): GetService<GetChargeParams, List<FansGroupPriceBean>> {
            return GetChargeServiceImpl()
        }
    }


    val joinClubFactory = object :GetServiceFactory<JoinClubParams,JoinClubBean>{
        override fun get(): GetService<JoinClubParams, JoinClubBean> {
            return JoinClubServiceImpl()
        }
    }


    val clubSignFactory = object :GetServiceFactory<ClubSignParams,ClubSignResult>{
        override fun get(): GetService<ClubSignParams, ClubSignResult> {
            return ClubSignServiceImpl()
        }
    }

    val pickTaskRewardFactory = object :GetServiceFactory<PickTaskRewardParams,PickTaskRewardResult>{
        override fun get(): GetService<PickTaskRewardParams, PickTaskRewardResult> {
            return PickTaskRewardServiceImpl()
        }
    }


    val applyGroupChatFactory = object :GetServiceFactory<ApplyGroupChatParams,ApplyGroupChatResult>{
        override fun get(): GetService<ApplyGroupChatParams, ApplyGroupChatResult> {
            return ApplyGroupChatServiceImpl()
        }
    }


    /**
     * This service has no class of its own. It adapts the callback-style sendFansGroupGift of the
     * fans-group interface to the GetService contract.
     */
    val sendFansGroupGiftServiceFactory = object : GetServiceFactory<SendFansGroupGiftParams,SendFansGroupGiftResult>{
        override fun get(): GetService<SendFansGroupGiftParams, SendFansGroupGiftResult> {
            return object : GetService<SendFansGroupGiftParams,SendFansGroupGiftResult>{
                /**
                 * run is generic in T, and transform turns the raw SendFansGroupGiftResult into T.
                 */
                override fun <T> run(params: SendFansGroupGiftParams, onResult: (Either<Failure, T>) -> Unit, transform: (SendFansGroupGiftResult) -> T) {
                    // When com.bralefen.fansgroup.InjectHelper.getFansGroupInterface() is null, this
                    // does nothing and onResult is never called, so the caller gets neither
                    // success nor failure.
                    com.bralefen.fansgroup.InjectHelper.getFansGroupInterface()?.let {  iface->
                        iface.sendFansGroupGift(params,(object :Function1<Either<Failure,SendFansGroupGiftResult>,Unit>{
                            override fun invoke(either: Either<Failure, SendFansGroupGiftResult>): Unit {
                                // A failure is passed on unchanged in a new Left. On success,
                                // transform runs before onResult, so an exception thrown by
                                // transform comes out of this callback instead of becoming a Left.
                                either.either({
                                    onResult(Either.Left(it))
                                },{
                                    onResult(Either.Right(transform.invoke(it)))
                                })
                            }
                        }))
                    }
                }
            }
        }
    }



    /**
     * Each call looks up the interface again, so an interface set after this object was created is
     * still used. While the lookup gives null, charge and requestPayment do nothing.
     */
    private val chargeInterface = object : ChargeInterface{
        override fun charge(context: Context) {
            com.bralefen.fansgroup.InjectHelper.getFansGroupInterface()?.charge(context)
        }

        override fun requestPayment(context: Context) {
            com.bralefen.fansgroup.InjectHelper.getFansGroupInterface()?.requestPayment(context)
        }

    }


    private val groupChatInterface  = object :GroupChatInterface{
        override fun showGroupChatDialog(activity: FragmentActivity, type: Int, groupName: String?, memberCount: Int, rightButton: AuchorBean?, club_name: String?, can_apply: Boolean, can_settings: Boolean, moneycost: Int, anchorId: Long,
                       authorGroupCreate: Int): Dialog? {
            // Returns null and shows no dialog while the fans-group interface is null, which is
            // why the result type is Dialog?.
            return com.bralefen.fansgroup.InjectHelper.getFansGroupInterface()?.showGroupChatDialog(
                activity, type, groupName, memberCount, rightButton, club_name, can_apply, can_settings, moneycost, anchorId,
                authorGroupCreate
            )
        }

        override fun openGroupChat(context:Context,anchorId: Long) {
             com.bralefen.fansgroup.InjectHelper.getFansGroupInterface()?.openGroupChat(context,anchorId)
        }

    }


    private val requestShowNoEnoughDialog = object :RequestShowNoEnoughDialog{
        override fun showNoEnoughDialog(context: Context, groupId: Int) {
            com.bralefen.fansgroup.InjectHelper.getFansGroupInterface()?.showNoEnoughDialog(context, groupId)
        }
    }


    /**
     * Every call gives the fragment a new presenter, so calling this again replaces the earlier
     * presenter.
     */
    fun initFragment(fragment: FansGroupTasksFragment){
        fragment.presenter = presenterFactory.get()
        // The parent fragment is cast with as?. A fragment with no parent, or whose parent does
        // not implement RequestUpdateMyClubMemberScore, gets null there instead of a cast
        // exception.
        fragment.viewManager = (ViewManagerImpl(chargeInterface,groupChatInterface,requestShowNoEnoughDialog,fragment.parentFragment as? RequestUpdateMyClubMemberScore))
    }




}
