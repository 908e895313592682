/*
 * Represents one payment request for a team or club: ids, name and description, amounts, due and
 * creation dates, currency, the per-member items and optional fee data. An instance is built from
 * a service list model, an update request model, a Parcel, or the field constructor plus setters.
 * getStatus turns the paid amounts and due date into one of four states, and
 * PaymentStatus.modelToViewStatus maps that state onto the progress bar's own status.
 * writeToParcel and the Parcel constructor must read and write fields in the same order, and
 * isValid checks the fields a new item needs.
 */
package com.ixbeto.teamstuff.model.payments;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.service.request.IValidatable;
import com.ixbeto.teamstuff.service.request.PaymentItemUpdateRequest;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentItemList;
import com.ixbeto.teamstuff.ui.PaymentProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class PaymentItem implements Parcelable, IValidatable {
    public enum PaymentStatus {
        PAID,
        UPCOMING,
        DUE,
        OVERDUE;

        /**
         * PAID has no case of its own, so it falls into the default branch and maps to UPCOMING. A
         * null status also maps to UPCOMING.
         */
        public static PaymentProgressBar.PaymentStatus modelToViewStatus(PaymentStatus status) {
            if (status == null) {
                return PaymentProgressBar.PaymentStatus.UPCOMING;
            }
            switch (status) {
                default:
                case UPCOMING:
                    return PaymentProgressBar.PaymentStatus.UPCOMING;

                case DUE:
                    return PaymentProgressBar.PaymentStatus.DUE;

                case OVERDUE:
                    return PaymentProgressBar.PaymentStatus.OVERDUE;
            }
        }
    }

	public final static String COLLECT_PAYMENT_CONTEXT = "collect";

	/**
	 * Parcelable needs this factory to rebuild items from a Parcel through the protected Parcel
	 * constructor.
	 */
	public static final Creator<PaymentItem> CREATOR = new Creator<PaymentItem>() {
		@Override
		public PaymentItem createFromParcel(Parcel in) {
			return new PaymentItem(in);
		}

		@Override
		public PaymentItem[] newArray(int size) {
			return new PaymentItem[size];
		}
	};

	private String id;
    private String memberId;
    private String teamId;
    private String clubId;

	private String name;
	private String description;

	private Team team;
    private Member createdByMember;

	private PaymentAccount paymentAccount;

	private ArrayList<MemberPaymentItem> memberPaymentItems;

	private Calendar createdAt;
	private Calendar dueAt;

	private Currency currency;

	private double totalAmount;
	private double paidAmount;
    /**
     * Kept separately from totalAmount and paidAmount rather than derived from them. isPaid reads
     * this field, while getStatus and getOutstandingAmount use total minus paid.
     */
    private double balanceAmount;

	private boolean isHistory;
    private boolean isClubPaymentItem;
    private Date fullyPaidAt;
	private StripeFee stripeFees;
	private ClubFee club;

    public PaymentItem() {
    }

    /**
     * Leaves id, teamId and the amounts unset (zero for the doubles); unlike setTeam, this does
     * not copy team.id into teamId.
     */
    public PaymentItem(String name, String description, PaymentAccount paymentAccount, Team team, Calendar createdAt, Calendar dueAt, Currency currency, ArrayList<MemberPaymentItem> memberPaymentItems) {
        this.name = name;
        this.description = description;
        this.paymentAccount = paymentAccount;
        this.team = team;
        this.dueAt = dueAt;
        this.createdAt = createdAt;
        this.currency = currency;
        this.memberPaymentItems = memberPaymentItems;
    }

    /**
     * Both service dates must be non-null, because Calendar.setTime dereferences them; they become
     * Calendars in the device's default time zone.
     */
    public PaymentItem(PaymentItemList.PaymentItem paymentItem) {
        id = paymentItem.id;
        memberId = paymentItem.memberId;
        teamId = paymentItem.teamId;
        clubId = paymentItem.clubId;
		isClubPaymentItem = paymentItem.isClubPaymentItem;
        name = paymentItem.name;
        description = paymentItem.description;
        team = paymentItem.team;
        createdByMember = paymentItem.createdByMember;
        memberPaymentItems = MemberPaymentItem.createFromServiceModel(paymentItem.memberPaymentItems);
        dueAt = Calendar.getInstance();
        dueAt.setTime(paymentItem.dueAt);
        createdAt = Calendar.getInstance();
        createdAt.setTime(paymentItem.createdAt);
        try {
            currency = paymentItem.currency.convertToJavaCurrency();
        } catch (IllegalArgumentException e) {
            currency = Currency.getInstance(Locale.getDefault());
        }
        totalAmount = paymentItem.totalAmount;
        paidAmount = paymentItem.paidAmount;
        balanceAmount = paymentItem.balanceAmount;
        fullyPaidAt = paymentItem.fullyPaidAt;
        paymentAccount = paymentItem.paymentAccount;
		// The two fee objects are wrapped only when the service sent them; otherwise they stay
		// null and are written to the Parcel as null.
		if (paymentItem.stripeFees != null) {
			stripeFees = new StripeFee(paymentItem.stripeFees);
		}
		if (paymentItem.club != null) {
			club = new ClubFee(paymentItem.club);
		}
    }

    /**
     * Fills only the editable fields. Ids, member items, createdAt, payment account and
     * balanceAmount stay at their defaults.
     */
    public PaymentItem(PaymentItemUpdateRequest.PaymentItemUpdateModel item) {
        name = item.name;
        description = item.description;
        team = item.team;
        dueAt = Calendar.getInstance();
        dueAt.setTime(item.dueAt);
        try {
            // Currency.getInstance throws IllegalArgumentException for a code that is not a valid
            // ISO 4217 code, so the default-locale currency is used instead.
            currency = Currency.getInstance(item.currency);
        } catch (IllegalArgumentException e) {
            currency = Currency.getInstance(Locale.getDefault());
        }
        totalAmount = item.totalAmount;
        paidAmount = item.paidAmount;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; a field added or moved in
     * one method must be changed in the other.
     */
    protected PaymentItem(Parcel in) {
        id = in.readString();
        teamId = in.readString();
        clubId = in.readString();
        memberId = in.readString();
        name = in.readString();
        description = in.readString();
        paymentAccount = in.readParcelable(PaymentAccount.class.getClassLoader());
        team = in.readParcelable(Team.class.getClassLoader());
        createdByMember = in.readParcelable(Member.class.getClassLoader());
        memberPaymentItems = in.createTypedArrayList(MemberPaymentItem.CREATOR);
        totalAmount = in.readDouble();
        paidAmount = in.readDouble();
        balanceAmount = in.readDouble();
        dueAt = (Calendar) in.readSerializable();
        createdAt = (Calendar) in.readSerializable();
        fullyPaidAt = (Date) in.readSerializable();
        currency = (Currency) in.readSerializable();
        // The two booleans travel as bytes, and any non-zero byte reads as true.
        isHistory = in.readByte() != 0;
		isClubPaymentItem = in.readByte() != 0;
		stripeFees = in.readParcelable(StripeFee.class.getClassLoader());
		club = in.readParcelable(ClubFee.class.getClassLoader());
    }

	@Override
	public int describeContents() {
		return 0;
	}

    /**
     * Both the stored balance must be exactly 0 (an exact double comparison) and a fully-paid date
     * must be present.
     */
    public boolean isPaid() {
        return balanceAmount == 0 && fullyPaidAt != null;
    }

    /**
     * Example, with now being Monday 10:00: due Sunday gives Sunday 23:59, which is before now, so
     * OVERDUE. Due Monday gives 23:59, which is not past, but it is before next Monday 10:00, so
     * DUE. Due the following Tuesday gives UPCOMING. An item with no due date is UPCOMING unless
     * it is paid.
     */
    public PaymentStatus getStatus() {
        if (totalAmount == paidAmount && fullyPaidAt != null) {
            return PaymentStatus.PAID;
        } else if (dueAt != null) {
            Calendar today = Calendar.getInstance();
            Calendar dueWithTime = Calendar.getInstance();
            // Works on a copy so that moving the time to end of day does not change the stored
            // dueAt. Seconds and milliseconds keep their original values.
            dueWithTime.setTime(dueAt.getTime());
            dueWithTime.set(Calendar.HOUR_OF_DAY, 23);
            dueWithTime.set(Calendar.MINUTE, 59);
            if (dueWithTime.before(today)) {
                return PaymentStatus.OVERDUE;
            } else {
                // Reuses today, now moved a week ahead, as the end of the DUE window.
                today.add(Calendar.DAY_OF_YEAR, 7);
                if (dueWithTime.before(today)) {
                    return PaymentStatus.DUE;
                } else {
                    return PaymentStatus.UPCOMING;
                }
            }
        } else {
            return PaymentStatus.UPCOMING;
        }
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PaymentAccount getPaymentAccount() {
        return paymentAccount;
    }

    public void setPaymentAccount(PaymentAccount paymentAccount) {
        this.paymentAccount = paymentAccount;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
    	// Keeps teamId in step with the team. A null team clears the team but leaves the previous
    	// teamId in place.
    	if (team != null) {
    		teamId = team.id;
		}
        this.team = team;
    }

    public ArrayList<MemberPaymentItem> getMemberPaymentItems() {
        return memberPaymentItems;
    }

    public void setMemberPaymentItems(ArrayList<MemberPaymentItem> memberPaymentItems) {
        this.memberPaymentItems = memberPaymentItems;
    }

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Calendar createdAt) {
        this.createdAt = createdAt;
    }

	public Calendar getDueAt() {
		return dueAt;
	}

	public void setDueAt(Calendar dueAt) {
		this.dueAt = dueAt;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

    /**
     * Derived from total minus paid, so it can differ from the stored balanceAmount.
     */
    public double getOutstandingAmount() {
		return totalAmount - paidAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public double getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(double paidAmount) {
		this.paidAmount = paidAmount;
	}

	public boolean isHistory() {
		return isHistory;
	}

	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

	public void setClubPaymentItem(boolean isClubPaymentItem) {
		this.isClubPaymentItem = isClubPaymentItem;
    }

	public boolean isClubPaymentItem() {
		return isClubPaymentItem;
	}

    public Member getCreatedByMember() {
        return createdByMember;
    }

    public void setCreatedByMember(Member member) {
        createdByMember = member;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public Date getFullyPaidAt() {
        return fullyPaidAt;
    }

    public void setFullyPaidAt(Date fullyPaidAt) {
        this.fullyPaidAt = fullyPaidAt;
    }

	public StripeFee getStripeFees() {
		return stripeFees;
	}

	public void setStripeFees(StripeFee stripeFees) {
		this.stripeFees = stripeFees;
	}

	public ClubFee getClub() {
		return club;
	}

	public void setClub(ClubFee club) {
		this.club = club;
	}

	@Override
    public boolean isValid() {
        // Requires a non-empty name, team, currency, payment account, due date and at least one
        // member item. Amounts and ids are not checked.
        return !TextUtils.isEmpty(name) && team != null &&
                currency != null && paymentAccount != null && dueAt != null
                && memberPaymentItems != null && memberPaymentItems.size() > 0;
    }

    public ArrayList<MemberPaymentItem> getPaidMembers() {
        // Needs a non-null member list. Together with getOutstandingMembers this splits the list
        // into two parts by MemberPaymentItem.isPaid, each keeping the original order.
        ArrayList<MemberPaymentItem> paidMembers = new ArrayList<>(memberPaymentItems.size());
        for (MemberPaymentItem mi: memberPaymentItems) {
            if (mi.isPaid()) {
                paidMembers.add(mi);
            }
        }
        return paidMembers;
    }

    public ArrayList<MemberPaymentItem> getOutstandingMembers() {
        ArrayList<MemberPaymentItem> outstandingMembers = new ArrayList<>(memberPaymentItems.size());
        for (MemberPaymentItem mi: memberPaymentItems) {
            if (!mi.isPaid()) {
                outstandingMembers.add(mi);
            }
        }
        return outstandingMembers;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the Parcel format that the Parcel constructor reads back. Calendar,
		// Date and Currency go through Java serialization, and writeParcelable accepts null for
		// the optional objects.
		dest.writeString(id);
		dest.writeString(teamId);
		dest.writeString(clubId);
		dest.writeString(memberId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeParcelable(paymentAccount, flags);
		dest.writeParcelable(team, flags);
		dest.writeParcelable(createdByMember, flags);
		dest.writeTypedList(memberPaymentItems);
		dest.writeDouble(totalAmount);
		dest.writeDouble(paidAmount);
		dest.writeDouble(balanceAmount);
		dest.writeSerializable(dueAt);
		dest.writeSerializable(createdAt);
		dest.writeSerializable(fullyPaidAt);
		dest.writeSerializable(currency);
		dest.writeByte((byte) (isHistory ? 1 : 0));
		dest.writeByte((byte) (isClubPaymentItem ? 1 : 0));
		dest.writeParcelable(stripeFees, flags);
		dest.writeParcelable(club, flags);
	}
}
